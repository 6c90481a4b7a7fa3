/*
 * Sends AppsFlyer calls for the app held by wwkk: init with the account's dev key and a conversion
 * listener, start, and three loyal-user events. Each event goes through recordOncePerDay, which
 * keeps a next-allowed time for each event in SharePreUtils.
 */
package com.dorvitec.business.func.appsflyer

import com.appsflyer.AppsFlyerLib
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 * 向 AppsFlyer 发送初始化、激活以及忠实用户事件；忠实用户事件每种每天最多一次
 */
internal object AppsflyerRecorder {
    private const val EVENT_LOYAL_USER = "loyal_user"
    private const val EVENT_LOYAL_USER_REAL = "loyal_user_real"
    private const val EVENT_LOYAL_USER_REAL_IN_30_DAYS = "loyal_user_real_in_30_days"
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    fun init() {
        AppsFlyerLib.getInstance()
            .init(wwkk.account().appsflyer?.devKey.orEmpty(), WKAppsFlyerConversionListener(), wwkk.app())
    }

    fun activate() {
        AppsFlyerLib.getInstance().start(wwkk.app())
    }

    fun loyalUserRecord() {
        recordOncePerDay(EVENT_LOYAL_USER)
    }

    fun loyalUserRecordReal() {
        recordOncePerDay(EVENT_LOYAL_USER_REAL)
    }

    /**
     * 仅在首次安装后 30 天内发送
     */
    fun loyalUserRecordRealIn30Days() {
        val app = wwkk.app()
        val installTime = app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
        // Example: an app installed 29 days ago sends the event; one installed 31 days ago sends
        // nothing.
        if (System.currentTimeMillis() - installTime <= 30 * DAY_MILLIS) {
            recordOncePerDay(EVENT_LOYAL_USER_REAL_IN_30_DAYS)
        }
    }

    private fun recordOncePerDay(event: String) {
        val key = SharePreUtils.APPSFLYER_NEXT_ACTIVE_TIME + event
        val now = System.currentTimeMillis()
        val sp = SharePreUtils.getInstance(wwkk.app())
        // A missing key reads 0, so the first call always sends. The next allowed time is stored
        // before logEvent, so a second call within 24 hours is skipped.
        if (now < sp.getLong(key, 0L)) {
            return
        }
        sp.putLong(key, now + DAY_MILLIS)
        AppsFlyerLib.getInstance().logEvent(wwkk.app(), event, null)
    }
}
