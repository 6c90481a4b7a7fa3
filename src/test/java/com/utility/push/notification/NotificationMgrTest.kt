/*
 * Tests NotificationMgr's local notification flow: the channel, posting the EVERYDAY work, clicks
 * on its intent or on other intents, and delayed scheduling. NotificationMgr keeps the enter
 * status and type in static fields, so setUp resets them and the log before every test. Posted
 * notifications are read back from the shadow NotificationManager. Each show and click is counted
 * from PushRecord INFO lines in ShadowLog. The scheduling test moves the main looper's clock
 * forward instead of waiting.
 */
package com.utility.push.notification

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.util.Log
import com.yz.fortune.runner.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotificationMgrTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Every test uses this one work; its id, type, hour and minute decide which notification is
     * posted and when.
     */
    private val work = NotificationWork.EVERYDAY

    @Before
    fun setUp() {
        // the host app's launcher activity, which the notification opens
        val launcher = ComponentName(app, "com.host.Launcher")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        // The MAIN and LAUNCHER filter marks this activity as the app's launcher entry, which the
        // posted intent is expected to open.
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        // These statics outlive a test, so they are reset here to keep one test's click out of the
        // next one's assertions; the log is cleared so record counts start at zero.
        NotificationMgr.appEnterStatus = NotificationMgr.NORMAL
        NotificationMgr.appEnterTypeArg = ""
        ShadowLog.clear()
    }

    /**
     * Counts INFO lines under PushRecord ending in action=show or action=click; one post gives
     * records("show") of 1.
     */
    private fun records(action: String) =
        ShadowLog.getLogsForTag("PushRecord").count { it.type == Log.INFO && it.msg.endsWith("action=$action") }

    @Test
    fun scheduleAllCreatesChannel() {
        NotificationMgr.scheduleAll(app)
        assertNotNull(manager.getNotificationChannel("local_channel"))
    }

    @Test
    fun showNotificationPostsWorkTextIconColourAndLocalIntent() {
        NotificationMgr.scheduleAll(app)
        NotificationMgr.showNotification(app, work)

        val posted = shadowOf(manager).getNotification(work.notificationId)
        assertEquals(app.getString(R.string.push_everyday_title), shadowOf(posted).contentTitle)
        assertEquals(app.getString(R.string.push_everyday_body), shadowOf(posted).contentText)
        assertEquals(R.mipmap.ic_push, posted.smallIcon.resId)
        assertEquals(app.getColor(R.color.push_color), posted.color)
        // savedIntent is the Intent inside the PendingIntent: it must name the launcher and carry
        // IS_LOCAL_NOTIFICATION true, which the click test relies on.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals("com.host.Launcher", opened.component!!.className)
        assertTrue(opened.getBooleanExtra("IS_LOCAL_NOTIFICATION", false))
        assertEquals(1, records("show"))
    }

    @Test
    fun clickOfLocalNotificationMarksEnterAndRunsCallback() {
        NotificationMgr.showNotification(app, work)
        val opened = shadowOf(shadowOf(manager).getNotification(work.notificationId).contentIntent).savedIntent
        var called = 0

        // Passing back the notification's own intent makes this a local click: the callback runs
        // once, the status becomes FROM_LOCAL_NOTI with the work's type, and one click is
        // recorded.
        NotificationMgr.handleNotificationClickEvent(app, opened) { called++ }

        assertEquals(1, called)
        assertEquals(NotificationMgr.FROM_LOCAL_NOTI, NotificationMgr.appEnterStatus)
        assertEquals(work.type, NotificationMgr.appEnterTypeArg)
        assertEquals(1, records("click"))
    }

    @Test
    fun clickOfOtherIntentGoesToPushMgr() {
        var called = 0
        // A plain MAIN intent has neither the local flag nor a message id, so the callback does
        // not run and the status stays NORMAL.
        NotificationMgr.handleNotificationClickEvent(app, Intent(Intent.ACTION_MAIN)) { called++ }
        assertEquals(0, called)
        assertEquals(NotificationMgr.NORMAL, NotificationMgr.appEnterStatus)

        // A google.message_id extra, as Firebase messages carry, makes the same intent a remote
        // click: the callback runs and the status becomes FROM_REMOTE_NOTI.
        val remote = Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "m1")
        NotificationMgr.handleNotificationClickEvent(app, remote) { called++ }
        assertEquals(1, called)
        assertEquals(NotificationMgr.FROM_REMOTE_NOTI, NotificationMgr.appEnterStatus)
        // Only the remote click is recorded; the plain intent added none.
        assertEquals(1, records("click"))
    }

    @Test
    fun scheduleShowsNotificationAtTimeOnceWhenReplaced() {
        // The next time at the work's hour and minute: if it has passed today, it is tomorrow, so
        // a 9:00 work at 10:00 is 23 hours away.
        val at = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, work.hour); set(Calendar.MINUTE, work.minute); set(Calendar.SECOND, 0)
            if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DATE, 1)
        }
        // The second call must replace the first: the single show record at the end shows that
        // only one notification fired.
        NotificationMgr.schedule(app, work)
        NotificationMgr.schedule(app, work)
        val delay = Duration.ofMillis(at.timeInMillis - System.currentTimeMillis())

        // Idling to a minute short of the time must post nothing; the next two minutes cross the
        // time with a minute to spare on each side.
        shadowOf(Looper.getMainLooper()).idleFor(delay.minusMinutes(1))
        assertFalse(shadowOf(manager).allNotifications.any())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))

        assertNotNull(shadowOf(manager).getNotification(work.notificationId))
        assertEquals(1, records("show"))
    }
}
