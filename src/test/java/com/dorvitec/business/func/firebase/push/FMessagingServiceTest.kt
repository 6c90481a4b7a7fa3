/*
 * Feeds FCM messages and tokens straight into an FMessagingService built by Robolectric and checks
 * the results. These include the posted notification, the intent its tap opens and how a
 * Handleable activity receives it. They also include the push-assist and OPA routes, which post no
 * notification, and token storage. Results are read from the shadow NotificationManager and from
 * log lines under the DPRecorder, AppsFlyer and OPA tags. Tests that open an activity first
 * register PushActivity as the launcher through pushActivityIsLauncher.
 */
package com.dorvitec.business.func.firebase.push

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.dorvitec.business.TestApp
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.google.firebase.messaging.RemoteMessage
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
class FMessagingServiceTest {
    /**
     * A Handleable activity that keeps the intent it is handed and notes whether shouldFinish was
     * called; handleIntent returns false.
     */
    class PushActivity : WKBaseActivity(), Handleable {
        var handed: Intent? = null
        var finishAsked = false

        override fun handleIntent(intent: Intent): Boolean {
            handed = intent
            return false
        }

        override fun shouldFinish() {
            finishAsked = true
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built on creation of the test instance, and JUnit makes a new instance for each test, so
     * every test gets its own service.
     */
    private val service = Robolectric.buildService(FMessagingService::class.java).create().get()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Builds a data-only RemoteMessage from key–value pairs, with no notification payload.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("to").apply { data.forEach { addData(it.first, it.second) } }.build()

    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    /**
     * Registers PushActivity with an intent filter for the given action and category; with the
     * defaults, it becomes the MAIN/LAUNCHER activity.
     */
    private fun pushActivityIsLauncher(action: String = Intent.ACTION_MAIN, category: String = Intent.CATEGORY_LAUNCHER) {
        val main = ComponentName(app, PushActivity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(action).apply { addCategory(category) })
    }

    @Test
    fun aDataMessageIsShownAndItsNotificationIsHandledByTheActivityItOpens() {
        pushActivityIsLauncher()

        service.onMessageReceived(message("title" to "Hello", "body" to "World"))
        // single requires exactly one posted notification.
        val notification = notifications.allNotifications.single()
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))

        // The intent saved in the notification's PendingIntent is used to start PushActivity
        // directly.
        val intent = shadowOf(notification.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(PushActivity::class.java, intent).create().get()
        assertEquals(intent, activity.handed)
        // Opening must hand over that same intent and ask the activity to finish. It must also
        // record push_click and send loyal_user_real to AppsFlyer.
        assertTrue(activity.finishAsked)
        assertTrue(logged("DPRecorder", "notification|push_click|"))
        assertTrue(logged("AppsFlyer", "event loyal_user_real "))
    }

    @Test
    fun aMessageBeforeTheInitInfoIsLoadedIsStillShown() {
        pushActivityIsLauncher()
        // account().init is set to null only for the call and restored in finally, so an exception
        // from the service still leaves the original value for later tests.
        val init = wwkk.account().init
        wwkk.account().init = null
        try {
            service.onMessageReceived(message("title" to "Hello"))
        } finally {
            wwkk.account().init = init
        }
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun aRunningLauncherActivityHandlesTheNewIntentItReceives() {
        // WKBaseActivity finds its launchers by a hidden (empty) action and category, and keeps the list
        pushActivityIsLauncher("", "")
        // The static launcher list is cleared by reflection before and after the test. This way it
        // is built from the filter registered here and does not carry over into other tests.
        val launchers = WKBaseActivity::class.java.getDeclaredField("mLauncherActivityList").apply { isAccessible = true }
        launchers.set(null, null)
        try {
            val controller = Robolectric.buildActivity(PushActivity::class.java).create()
            // The intent carries an fcm_push_data extra; newIntent delivers it to the created
            // activity, which must pass it to handleIntent.
            val tap = Intent(app, PushActivity::class.java).putExtra("fcm_push_data", "{}")
            controller.newIntent(tap)
            assertEquals(tap, controller.get().handed)
        } finally {
            launchers.set(null, null)
        }
    }

    @Test
    fun thePushAssistOrOpaTakesAMessageInstead() {
        // An assist that returns true from dispatchNotification takes the message; it is reset
        // right after the call so later messages take the normal route.
        wwkk.fpush().firebasePushAssist = object : FirebasePushAssist {
            override fun dispatchNotification(message: RemoteMessage) = true
        }
        service.onMessageReceived(message("title" to "Hello"))
        wwkk.fpush().firebasePushAssist = null
        assertTrue(logged("DPRecorder", "|firebase_notification_show_foreground|"))

        // an OPA message: its type and value keys are hidden (empty) strings
        service.onMessageReceived(message("" to ""))
        assertTrue(logged("OPA", "data "))
        // Neither message may post a notification.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aNewTokenIsStoredAndRecordedWithWhetherItChanged() {
        // The same token is sent twice. The text after the last pipe sign in the refresh records
        // reads value=false and then value=true. The stored token and the AppsFlyer uninstall
        // token are both t1.
        service.onNewToken("t1")
        service.onNewToken("t1")
        assertEquals("t1", SharePreUtils.getInstance().getString(FPushUtil.SHARE_PFS_KEY, null))
        val records = ShadowLog.getLogsForTag("DPRecorder").map { it.msg }.filter { it.contains("|firebase_refresh_token_callback|") }
        assertEquals(listOf("{value=false}", "{value=true}"), records.map { it.substringAfterLast('|') })
        assertTrue(logged("AppsFlyer", "uninstall token t1"))
    }
}
