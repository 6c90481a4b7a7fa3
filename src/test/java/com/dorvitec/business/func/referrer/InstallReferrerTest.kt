/*
 * Checks that InstallReferrer reads the install referrer at most once per app version. If the
 * recorded version is older than the app's, setup reads the referrer from InstallReferrerClient,
 * keeps it for ReferrerHandler and records a commercial_referrer event. If the recorded version
 * equals the app's, a new referrer is ignored.
 */
package com.dorvitec.business.func.referrer

import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import com.dorvitec.business.TestApp
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.policy.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class InstallReferrerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun setup(referrer: String) {
        // Sets the referrer string the client will hand back, along with two fixed numeric values,
        // then runs setup.
        InstallReferrerClient.setInstallReferrer(referrer, 10, 20)
        InstallReferrer.setup(app)
        // Idling the main looper runs whatever setup posted there, so the referrer has been read
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun noReferrer() {
        // The client's referrer is reset after each test so it does not leak into later tests.
        InstallReferrerClient.setInstallReferrer(null, 0, 0)
    }

    @Test
    fun theReferrerIsReadOncePerVersionAndRecorded() {
        TestHost.await { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        val sp = SharePreUtils.getInstance()
        // an earlier version recorded its referrer
        sp.putInt(InstallReferrer.SP_KEY_LAST_RECORDED_INSTALL_REFERRER_VERSION, Utils.getVersionCode(app) - 1)
        setup("utm_source=first")
        assertEquals("utm_source=first", InstallReferrer.getInstallReferrer())
        assertEquals("utm_source=first", ReferrerHandler.getLocalReferrer())
        assertTrue(ShadowLog.getLogsForTag("DPRecorder").any { it.msg.contains("|commercial_referrer|{value=utm_source=first}") })

        // Recording the current version marks the referrer as already read, so the second setup is
        // expected to keep the first value.
        sp.putInt(InstallReferrer.SP_KEY_LAST_RECORDED_INSTALL_REFERRER_VERSION, Utils.getVersionCode(app))
        setup("utm_source=second")
        assertEquals("utm_source=first", InstallReferrer.getInstallReferrer())
    }
}
