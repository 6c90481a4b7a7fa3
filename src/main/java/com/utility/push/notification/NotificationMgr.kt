/*
 * Manages local notifications on a single "local_channel": scheduleAll creates the channel,
 * schedule queues one WorkManager job per NotificationWork for its next hour and minute, and
 * showNotification posts a notification whose tap opens the app with an intent tagged as local. On
 * launch, handleNotificationClickEvent reads that tag to record the click and set appEnterStatus
 * and appEnterTypeArg, or hands the intent to PushMgr. On Android 8.0 and later the channel must
 * exist before showNotification runs, or the system does not display the notification.
 */
package com.utility.push.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.utility.push.PushMgr
import com.utility.push.record.RecordUtils
import com.yz.fortune.runner.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

object NotificationMgr {
    // 应用进入来源
    const val NORMAL = 1
    /**
     * Within this object only FROM_LOCAL_NOTI is assigned, and NORMAL is the initial value.
     */
    const val FROM_REMOTE_NOTI = 2
    const val FROM_LOCAL_NOTI = 3

    // debug模式
    var debug = false

    /**
     * These extras are written by getContentIntent and read back by handleNotificationClickEvent,
     * so both sides must use the same keys.
     */
    private const val EXTRA_IS_LOCAL_NOTIFICATION = "IS_LOCAL_NOTIFICATION"
    private const val EXTRA_NOTIFICATION_TYPE = "NOTIFICATION_TYPE"

    var appEnterStatus = NORMAL

    /**
     * Holds the notification type of the last local-notification launch, and stays empty until one
     * happens.
     */
    var appEnterTypeArg: String = ""

    fun scheduleAll(appContext: Context) {
        checkNotificationChannel(appContext)
    }

    fun handleNotificationClickEvent(
        context: Context,
        intent: Intent?,
        function: (() -> Unit)? = null
    ) {
        // A null intent does nothing, and the callback is not invoked.
        intent?.apply {
            if (getBooleanExtra(EXTRA_IS_LOCAL_NOTIFICATION, false)) {
                // toString turns a missing type extra into the text "null" instead of failing.
                val notificationType = getStringExtra(EXTRA_NOTIFICATION_TYPE).toString()
                RecordUtils.recordNotification(notificationType, "normal", "click")
                // Each click writes two records, one with explicit normal/click labels and one
                // with only the type.
                RecordUtils.recordNotification(notificationType)
                appEnterStatus = FROM_LOCAL_NOTI
                appEnterTypeArg = notificationType
                function?.invoke()
            } else {
                // Intents without the local flag go to PushMgr, which is given the callback to run
                // itself.
                PushMgr.getIns()
                    .handleNotificationClickEvent(
                        context,
                        intent
                    ) {
                        function?.invoke()
                    }
            }
        }
    }

    fun showNotification(appContext: Context, work: NotificationWork, isOngoing: Boolean = false) {
        val title = appContext.getString(work.titleRes)
        val body = appContext.getString(work.bodyRes)
        // Ongoing notifications are not auto-cancelled on tap, while other notifications dismiss
        // themselves when tapped.
        val builder = NotificationCompat.Builder(appContext, "local_channel")
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.mipmap.ic_push)
            .setColor(ContextCompat.getColor(appContext, R.color.push_color))
            .setContentIntent(getContentIntent(appContext, work))
            .setOngoing(isOngoing)
            .setAutoCancel(!isOngoing)
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Reusing a work's notificationId replaces its earlier notification; the show event is
        // recorded even when the manager is unavailable.
        manager?.notify(work.notificationId, builder.build())
        RecordUtils.recordNotification(work.type, "normal", "show")
    }

    //region 主要是开启应用并上个场景有标识
    private fun getContentIntent(context: Context, work: NotificationWork): PendingIntent? {
        val pm = context.packageManager
        // getLaunchIntentForPackage returns null if the package has no launcher activity, and the
        // notification then has no content intent.
        val intent = pm.getLaunchIntentForPackage(context.packageName)
        if (null != intent) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(EXTRA_IS_LOCAL_NOTIFICATION, true)
            intent.putExtra(EXTRA_NOTIFICATION_TYPE, work.type)
            // notificationId doubles as the request code, so each work gets its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            return PendingIntent.getActivity(
                context, work.notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        return null
    }
    //endregion

    private fun checkNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "local_channel",
                "everyday", NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Returns milliseconds until the next hour:minute, moving a time already passed today (or
     * exactly now) to tomorrow: at 21:00, asking for 20:00 gives about 23 hours.
     */
    private fun getDelayTime(hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        if (calendar.timeInMillis <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1)
        }
        if (debug) {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = formatter.format(calendar.timeInMillis)
            Log.v("NotificationMgr", "notification_time:$date")
        }
        return calendar.timeInMillis - System.currentTimeMillis()
    }

    fun schedule(appContext: Context, work: NotificationWork) {
        // Only the work name reaches NotificationWorker, and enqueueUniqueWork with REPLACE under
        // work.id cancels any pending job with that id, so rescheduling never stacks duplicates.
        workDataOf("work_name" to work.name).let { data ->
            OneTimeWorkRequest.Builder(NotificationWorker::class.java).setInitialDelay(
                getDelayTime(work.hour, work.minute),
                TimeUnit.MILLISECONDS
            ).setInputData(data).build().let { workRequest ->
                WorkManager.getInstance(appContext).enqueueUniqueWork(
                    work.id,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
            }
        }
    }

    fun scheduleAmazonCardNotification() {
    }

    fun prepareFullKennelNotification() {
    }

    fun cleanFullKennelNotification() {
    }

    fun prepareFreeDrawNotification() {
    }

    fun cleanAmazonCardNotification() {
    }
}
