/*
 * Declares the AppsFlyer component: setup, start and teardown, three loyal-user events, and the
 * attribution data it holds.
 */
package com.dorvitec.business.func.appsflyer

/**
 * AppsFlyer 组件：初始化、激活事件、忠实用户事件以及归因数据
 */
interface AppsflyerManager {
    var afConversionData: Map<String, Any>?
    var afUrl: String?

    fun init()

    fun activate()

    fun destroy()

    fun loyalUserRecord()

    fun loyalUserRecordReal()

    fun loyalUserRecordRealIn30Days()

    fun doTest()
}
