/*
 * Declares deep-link setup, registration of path-to-page pairs, a receive listener, a test trigger
 * and teardown.
 */
package com.dorvitec.business.func.firebase.dynamiclink

/**
 * 深度链接组件：按链接路径打开注册的页面
 */
interface DynamicLinkManager {
    fun init()

    fun registerLinkData(linkDataList: List<LinkData>)

    fun setOnLinkReceiveListener(listener: OnLinkReceiveListener)

    fun doTest()

    fun destroy()
}
