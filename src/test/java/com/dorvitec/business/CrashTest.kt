package com.dorvitec.business

import android.os.Build
import com.dorvitec.business.exception.IKratCrashListener
import com.dorvitec.business.exception.KratCrash
import com.dorvitec.business.exception.KratCrashInfo
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * CrashCollector's record of the crash asks for Charset.forName("") (a hidden name), so the test takes the crash
 * up to the listener that CrashCollector.setup() registers, with its device facts and stack trace.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class CrashTest {
    @Test
    fun anUncaughtCrashReachesTheListenerAndThePreviousHandler() {
        var passedOn: Throwable? = null
        var info: KratCrashInfo? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        KratCrash.init(RuntimeEnvironment.getApplication(), object : IKratCrashListener {
            override fun onCrashDetected(crash: KratCrashInfo) {
                info = crash
            }
        }, false)
        val boom = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        assertSame(boom, passedOn)
        val crash = info!!
        assertTrue(crash.getDetails().contains(Build.MODEL))
        assertTrue(crash.info.stackTrace.contains(CrashTest::class.java.name))
        assertTrue(crash.getSummary().contains("boom"))
    }
}
