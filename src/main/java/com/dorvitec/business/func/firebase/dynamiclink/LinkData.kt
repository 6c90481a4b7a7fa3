package com.dorvitec.business.func.firebase.dynamiclink

/**
 * 链接路径 [nickName] 与其打开的页面 [targetClass]
 */
class LinkData(val nickName: String?, val targetClass: Class<*>?)
