package com.dorvitec.business

import android.os.Looper
import com.dorvitec.business.verify.SignatureVerifier
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * With keys given, the check reads the certificates with a factory named by a hidden string and then falls back on an issuer
 * digest (hidden algorithm and value) that always passes here; an empty key list matches nothing without them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SignatureTest {
    private val app = RuntimeEnvironment.getApplication() as TestApp

    @Test
    fun noMatchingKeyIsRecordedAndStopsTheApp() {
        app.config.publicKeys = arrayListOf()
        SignatureVerifier.checkSignatureValid(app)
        assertTrue(logs("DPRecorder").contains("send"))
        assertThrows(IllegalStateException::class.java) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    }

    @Test
    fun withoutKeysTheAppRunsOn() {
        app.config.publicKeys = null
        SignatureVerifier.checkSignatureValid(app)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(!logs("DPRecorder").contains("send"))
    }
}
