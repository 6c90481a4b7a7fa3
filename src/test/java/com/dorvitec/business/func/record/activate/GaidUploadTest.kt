/*
 * Checks GaidUpload with the platform advertising settings stubbed. Before each test, limit ad
 * tracking is switched on, and the first test expects that to stop the upload. The second test
 * expects a failed upload to be retried only after an hour has passed since the last request.
 * Progress is read from DPRecorder log lines, and the retry state is put in place by writing
 * private static fields through reflection.
 */
package com.dorvitec.business.func.record.activate

import android.provider.Settings
import com.dorvitec.business.TestApp
import com.gardavio.android.armada.sdk.policy.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class GaidUploadTest {

    /**
     * Each fetch attempt is expected to record the precondition event once, so this count stands
     * for the number of fetches started.
     */
    private fun fetches() = ShadowLog.getLogsForTag("DPRecorder").count { it.msg.contains("|gaid_upload_precondition|") }

    private fun set(field: String, value: Any) =
        GaidUpload::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)

    @Before
    fun limitAdTracking() {
        // The advertising id and the limit flag are written into Settings.Secure of the
        // Robolectric application, where GaidUpload is expected to read them.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d")
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)
    }

    @Test
    fun limitAdTrackingStopsTheUpload() {
        GaidUpload.fetchAndUploadGaid()
        TestHost.await { fetches() == 1 }
        // With tracking limited, no gaid is expected to be kept, and the next line checks that no
        // upload request was recorded.
        assertEquals("", GaidUpload.getGaid())
        assertFalse(ShadowLog.getLogsForTag("DPRecorder").any { it.msg.contains("|gaid_upload_request|") })
    }

    @Test
    fun aFailedUploadIsRetriedAfterAnHour() {
        set("shouldRetryUpload", true)
        set("lastUploadRequestTime", System.currentTimeMillis() - 30 * 60_000L)
        // The last request was 30 minutes ago, within the hour, so no fetch may start; the fixed
        // 300 ms sleep gives any background fetch time to be logged before the count is checked
        // for zero.
        GaidUpload.checkRetryUpload()
        Thread.sleep(300)
        assertEquals(0, fetches())

        set("lastUploadRequestTime", System.currentTimeMillis() - 61 * 60_000L)
        // The last request is now 61 minutes back, past the hour, so this call is expected to
        // start exactly one fetch.
        GaidUpload.checkRetryUpload()
        TestHost.await { fetches() == 1 }
        set("shouldRetryUpload", false)
    }
}
