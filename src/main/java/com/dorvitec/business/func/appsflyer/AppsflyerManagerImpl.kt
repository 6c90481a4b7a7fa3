/*
 * Holds one AppsflyerManager and forwards its recording calls to AppsflyerRecorder.
 * registerInstance builds the instance once and publishes it on wwkk.Ext.appsflyerManager. init
 * starts the recorder and sets a flag in the companion, so later calls on any instance return at
 * once.
 */
package com.dorvitec.business.func.appsflyer

import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class AppsflyerManagerImpl private constructor() : AppsflyerManager {

    companion object {
        @Volatile
        private var instance: AppsflyerManagerImpl? = null

        // 单例模式初始化 Appsflyer Manager
        fun registerInstance() {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            wwkk.Ext.appsflyerManager = instance ?: synchronized(this) {
                instance ?: AppsflyerManagerImpl().also { instance = it }
            }
        }

        private var isInitComplete: Boolean = false
        private var afUrl: String = StringFog.decrypt("")
    }

    override var afConversionData: Map<String, Any>? = null

    override var afUrl: String? = null

    /* 初始化 */
    override fun init() {
        if (isInitComplete) {
            return
        }
        isInitComplete = true
        AppsflyerRecorder.init()
    }

    /* 发送 AF 激活事件 */
    override fun activate() {
        AppsflyerRecorder.activate()
    }

    override fun destroy() {
    }

    override fun loyalUserRecord() {
        AppsflyerRecorder.loyalUserRecord()
    }

    override fun loyalUserRecordReal() {
        AppsflyerRecorder.loyalUserRecordReal()
    }

    override fun loyalUserRecordRealIn30Days() {
        AppsflyerRecorder.loyalUserRecordRealIn30Days()
    }

    override fun doTest() {

    }
}
