package com.dorvitec.business.func.firebase.dynamiclink

interface OnLinkReceiveListener {
    /**
     * @param key 链接路径
     * @param extras 链接的查询参数
     */
    fun onLinkReceived(key: String, extras: Map<String, String>)
}
