/*
 * Drives the switch update path against a MockWebServer: the SWReceiver broadcast, forced and
 * ordinary updates, and the listeners and isFunctionEnabled reads that show what arrived. The
 * first test runs one server and manager through several steps. Each queued response goes to the
 * next fetch, so the server's request count grows by one per fetch. The second test checks what an
 * HTTP error leaves in the settings.
 */
package com.gardavio.android.armada.sdk.switches

import android.content.Intent
import android.os.Looper
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.ISwitchReferrerListener
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwitchUpdaterTest {
    /**
     * As a JUnit rule the server starts before each test and shuts down after it.
     */
    @get:Rule
    val server = MockWebServer()

    @Test
    fun switchesComeFromTheServerAndReachTheListeners() {
        val app = RuntimeEnvironment.getApplication()
        val broadcast = Intent(SWReceiver.switchAction).setClass(app, SWReceiver::class.java)
        // With the SDK marked uninitialised, the broadcast below must reach no server: the count
        // stays 0.
        ArmadaManager.sInitialized = false
        app.sendBroadcast(broadcast)
        // Running the main looper delivers the broadcast before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, server.requestCount)

        TestHost.start(server.url("").toString().trimEnd('/'))
        val manager = ArmadaManager.instance
        val heard = ArrayList<Any?>()
        manager.registerSwitchListener(7, ISwitchListener { heard.add(it) })
        manager.addSwitchReferrerListener(ISwitchReferrerListener { referrer, _ -> heard.add(referrer) })
        // Before any fetch, switch 7 reads back whatever default is passed.
        assertTrue(manager.isFunctionEnabled(7, true))
        assertFalse(manager.isFunctionEnabled(7, false))

        server.enqueue(MockResponse().setBody("""{"version":5,"switches":{"7":true,"8":false},"referrer":"store"}"""))
        app.sendBroadcast(broadcast)
        // Waits for both callbacks; the switch value true is heard before the referrer.
        TestHost.await { heard.size == 2 }
        assertEquals(listOf(true, "store"), heard)
        assertEquals("/switches", server.takeRequest().path)
        // Fetched values now win over the defaults: 7 is true with default false, 8 is false with
        // default true.
        assertTrue(manager.isFunctionEnabled(7, false))
        assertFalse(manager.isFunctionEnabled(8, true))

        app.sendBroadcast(broadcast) // just updated: the throttle holds it back
        // The held-back broadcast fetched nothing, so forceUpdateSwitches takes this response, and
        // a count of 2 shows no other request was made.
        server.enqueue(MockResponse().setBody("""{"switches":{"7":false}}"""))
        manager.forceUpdateSwitches()
        TestHost.await { heard.size == 3 }
        assertEquals(false, heard[2])
        assertEquals(2, server.requestCount)

        manager.createEmbeddedSource(9, 1)
        manager.setInternalSpace(9, true) // an internal space's switch is still unknown: updateSwitches fetches
        server.enqueue(MockResponse().setBody("""{"switches":{"9":true}}"""))
        // Here updateSwitches makes the third request; await polls until switch 9 reads true
        // despite default false.
        manager.updateSwitches()
        TestHost.await { manager.isFunctionEnabled(9, false) }
        assertEquals(3, server.requestCount)
    }

    @Test
    fun failedFetchKeepsTheSwitchesAndNamesTheError() {
        TestHost.start(server.url("").toString().trimEnd('/'))
        server.enqueue(MockResponse().setResponseCode(500))
        ArmadaManager.instance.forceUpdateSwitches()
        TestHost.await { ArmadaManager.sSettings!!.switchConfigErrorCode != 0 }
        // An HTTP 500 leaves error code 8002, and the failed fetch still counts as one request.
        assertEquals(8002, ArmadaManager.instance.getSwitchConfigErrorCode(7))
        assertEquals(1, ArmadaManager.sSettings!!.switchConfigRequestTimes)
    }
}
