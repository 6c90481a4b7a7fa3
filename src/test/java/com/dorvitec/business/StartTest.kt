package com.dorvitec.business

import android.content.Intent
import android.os.Looper
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication() as TestApp

    @Test
    fun hostStartRunsFluytPollingAndBusiness() {
        assertNotEquals(wwkk.WKBaseInitStatus.NONE, wwkk.initStatus())
        assertFalse(Fluyt.armada is EmptyArmada)
        assertTrue(WKBasePollingService::class.java.name in startedServices())
        assertEquals("business", wwkk.account().dp?.dp_type)
        awaitMain { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        assertTrue(wwkk.getToken().isNotEmpty())
    }

    @Test
    fun bootActivatesAgainWithoutToken() {
        awaitMain { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        assertEquals("", wwkk.getToken())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitMain { wwkk.getToken().isNotEmpty() }
    }

    private fun startedServices() =
        generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
}

/** Runs the main looper and the clock on until [cond] holds (background work posts to the main looper), for at most [ms]. */
fun awaitMain(ms: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** The messages logged under [tag], as the stand-ins (DPRecorder, FirebaseAnalytics) write their records. */
fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
