/*
 * Opens IntentUriHandler with VIEW links and checks where it sends them. A path registered through
 * registerLinkData starts that activity, passes the query as extras and notifies the link
 * listener. An unknown path or a missing path starts the app's launcher activity instead. The open
 * helper requires the handler to finish as soon as it is created and returns the next activity the
 * application started.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class IntentUriHandlerTest {
    /**
     * Empty targets: PromoActivity is registered for the path promo, and MainActivity is made the
     * launcher.
     */
    class PromoActivity : Activity()
    class MainActivity : Activity()

    private val app = RuntimeEnvironment.getApplication()

    private fun open(link: String): Intent? {
        val handler = Robolectric.buildActivity(IntentUriHandler::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get()
        assertTrue(handler.isFinishing)
        /**
         * This is null if the handler started nothing, which makes the callers' !! fail.
         */
        return shadowOf(app).nextStartedActivity
    }

    /**
     * A record name matches only when it sits between pipe signs somewhere in a DPRecorder line.
     */
    private fun recorded(name: String) = ShadowLog.getLogsForTag("DPRecorder").any { it.msg.contains("|$name|") }

    @Test
    fun aLinkOpensTheActivityRegisteredForItsPathWithItsQuery() {
        var received: Pair<String, Map<String, String>>? = null
        wwkk.dynamicLink().registerLinkData(listOf(LinkData("promo", PromoActivity::class.java)))
        wwkk.dynamicLink().setOnLinkReceiveListener(object : OnLinkReceiveListener {
            override fun onLinkReceived(key: String, extras: Map<String, String>) {
                received = key to extras
            }
        })
        val started = open("https://a.page.link/promo?gift=7")!!
        assertEquals(PromoActivity::class.java.name, started.component!!.className)
        assertEquals("7", started.getStringExtra("gift"))
        assertEquals("promo" to mapOf("gift" to "7"), received)
        // Both the handler record and the success record must be logged.
        assertTrue(recorded("dl_open_handler") && recorded("dl_open_success"))
    }

    @Test
    fun anUnknownPathOrNoPathOpensTheLauncher() {
        val main = ComponentName(app, MainActivity::class.java)
        // The package manager knows MainActivity as the MAIN/LAUNCHER activity only after these
        // two calls.
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // A path that no LinkData names (nothing) and a link with no path at all both fall back to
        // that launcher.
        assertEquals(main, open("https://a.page.link/nothing")!!.component)
        assertEquals(main, open("https://a.page.link")!!.component)
    }
}
