/*
 * Checks the AppsFlyer side of start-up and of events through log lines under the AppsFlyer tag.
 * It covers the start call, the stored organic conversion data, a conversion recorded once per
 * version, and a loyal_user event sent once a day. Each later step clears a stored key first, so
 * its count depends only on the calls that follow.
 */
package com.dorvitec.business.func.appsflyer

import android.os.Looper
import com.dorvitec.business.TestApp
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AppsflyerTest {

    /**
     * Counts AppsFlyer log lines that carry the organic conversion map.
     */
    private fun conversionRecords() = ShadowLog.getLogsForTag("AppsFlyer").count { it.msg.contains("{af_status=Organic}") }

    @Test
    fun theStartActivatesAndTheConversionIsStoredAndRecordedOncePerVersion() {
        // Runs the work queued on the main looper so that start-up work posted there has finished
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").any { it.msg.startsWith("start ") })
        assertEquals(mapOf("af_status" to "Organic"), wwkk.appsflyer().afConversionData)

        // the listener keeps the last recorded version under a hidden (empty) key
        SharePreUtils.getInstance().removeKey("")
        // A baseline keeps any conversion already logged during start-up out of the comparison.
        val before = conversionRecords()
        val listener = WKAppsFlyerConversionListener()
        listener.onConversionDataSuccess(mapOf("af_status" to "Organic"))
        listener.onConversionDataSuccess(mapOf("af_status" to "Organic"))
        // Two identical successes must add exactly one record; the second one finds the version
        // already stored by the first.
        assertEquals(before + 1, conversionRecords())
    }

    @Test
    fun loyalUserEventsReachAppsFlyerOnceADay() {
        val appsflyer = wwkk.appsflyer()
        val sp = SharePreUtils.getInstance()
        // Removing the next-active-time key for loyal_user makes the first call due, whatever an
        // earlier run stored.
        sp.removeKey(SharePreUtils.APPSFLYER_NEXT_ACTIVE_TIME + "loyal_user")
        appsflyer.loyalUserRecord()
        appsflyer.loyalUserRecord()
        // The second call on the same day is expected to send nothing.
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyer").count { it.msg.startsWith("event loyal_user ") })
    }
}
