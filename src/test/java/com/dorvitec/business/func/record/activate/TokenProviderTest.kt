/*
 * Checks TokenProvider's activation against values kept in SharePreUtils. With no stored token,
 * tokenValidAction is expected to activate, store the token and the current version code, and run
 * its callback once. Later calls with a token in place run their callback at once. A stored
 * activation version that differs from the app's version makes checkToken fail and starts a new
 * activation. Before each test, the test waits for wwkk to finish initialising.
 */
package com.dorvitec.business.func.record.activate

import com.dorvitec.business.TestApp
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.policy.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TokenProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sp = SharePreUtils.getInstance()

    /**
     * The callback only counts its onSuccess calls, so a test can tell how many times the provider
     * invoked it.
     */
    private fun callback(runs: AtomicInteger) = object : TokenProvider.TokenValidActionCallBack {
        override fun onSuccess() {
            runs.incrementAndGet()
        }
    }

    @Before
    fun startedApp() {
        // The token tests need a fully initialised wwkk, so each test blocks until the init status
        // is SUCCESS.
        TestHost.await { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
    }

    @Test
    fun withoutATokenTheActivationStoresOneAndRunsTheCallbacksOnce() {
        // Clearing both the current and the old token leaves the provider with nothing stored,
        // which forces an activation.
        sp.setStringValue(SettingId.ACTIVATE_TOKEN, null)
        sp.setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null)
        val first = AtomicInteger()
        TokenProvider.tokenValidAction(callback(first))
        // Activation ends asynchronously, so the test waits for the first callback run.
        TestHost.await { first.get() == 1 }
        val token = TokenProvider.getToken(app)!!
        assertTrue(token.isNotEmpty())
        // A successful activation is expected to copy the token into ACTIVATE_OLD_TOKEN and record
        // the app's version code as LAST_ACTIVATE_VERSION.
        assertEquals(token, sp.getStringValue(SettingId.ACTIVATE_OLD_TOKEN))
        assertEquals(Utils.getVersionCode(app), sp.getIntValue(SettingId.LAST_ACTIVATE_VERSION))

        val second = AtomicInteger()
        TokenProvider.tokenValidAction(callback(second))
        // No await here: with a valid token the second callback is expected to run synchronously,
        // and the first callback must not run again.
        assertEquals(1, second.get())
        assertEquals(1, first.get())
    }

    @Test
    fun afterAnUpgradeTheTokenIsActivatedAgain() {
        val version = Utils.getVersionCode(app)
        // A stored version one above the app's counts as a different version. checkToken is
        // expected to return false and start an activation that writes the current version back.
        sp.setIntValue(SettingId.LAST_ACTIVATE_VERSION, version + 1)
        assertFalse(TokenProvider.checkToken(app))
        // Once the current version is stored again, the token counts as valid.
        TestHost.await { sp.getIntValue(SettingId.LAST_ACTIVATE_VERSION) == version }
        assertTrue(TokenProvider.checkToken(app))
    }
}
