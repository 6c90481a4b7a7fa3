package com.dorvitec.business

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import com.dorvitec.business.atc.AntiCheatCollector
import com.dorvitec.business.atc.AntiCheatHelper
import com.dorvitec.business.atc.AntiCheatProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The battery action and extra are hidden strings ("" here). The sensor part is not reached: it asks for the
 * sensor service by a hidden name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AntiCheatTest {
    private val helper = AntiCheatHelper.get()!!
    private fun touch() = helper.collectMainPageInfo(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 20f, 0))
    private fun touches() = logs("DPRecorder").filter { it.startsWith("anticheat|touch|") }

    @Test
    fun batteryAndTouchesAreRecordedWhenTheAccountTurnsItOn() {
        touch()
        assertEquals(0, touches().size)
        wwkk.account().init!!.isAnticheat = true
        helper.init()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("").putExtra("", 57))
        shadowOf(Looper.getMainLooper()).idle()
        touch()
        val record = touches().single()
        assertTrue(record, "battery=57" in record && "press_time=50" in record && "action=1" in record)
    }

    @Test
    fun atMostTheLimitIsRecordedUntilTheNextForeground() {
        wwkk.account().init!!.isAnticheat = true
        AntiCheatCollector.processor!!.resetSendCount()
        repeat(AntiCheatProcessor.MAX_SEND_COUNT + 1) { touch() }
        assertEquals(AntiCheatProcessor.MAX_SEND_COUNT, touches().size)
        AntiCheatCollector.processor!!.resetSendCount()
        touch()
        assertEquals(AntiCheatProcessor.MAX_SEND_COUNT + 1, touches().size)
    }
}
