/*
 * Checks that an activity going to the foreground and then to the background produces app_front
 * and app_background records under the DPRecorder tag. Both records must carry the tracer's
 * current app session id.
 */
package com.dorvitec.business.func.autobots

import android.app.Activity
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AutobotsManagerTest {
    class HomeActivity : Activity()

    /**
     * A record counts only if it starts with HomeActivity and the event name between pipe signs.
     * It must also hold session_id equal to the tracer's appSessionId at the moment of the check.
     */
    private fun recorded(event: String) = ShadowLog.getLogsForTag("DPRecorder")
        .any { it.msg.startsWith("HomeActivity|$event|") && it.msg.contains("session_id=" + wwkk.tracer().appSessionId) }

    @Test
    fun theTracerRecordsForegroundAndBackgroundThroughDp() {
        // the app start ran AutobotsManager.instance.init(app)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(recorded("app_front"))
        // Pausing and then stopping the only activity takes the app out of view, which should
        // produce the background record.
        controller.pause().stop()
        assertTrue(recorded("app_background"))
    }
}
