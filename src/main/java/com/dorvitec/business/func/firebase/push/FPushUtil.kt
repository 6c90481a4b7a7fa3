/*
 * Posts a notification for an FCM data message that has a title or a body, attaching the whole
 * data map as JSON to the app's launch intent. When the user taps it, the launch activity calls
 * handleIntent, which forwards that JSON to AutobotsManager if an instance exists.
 */
package com.dorvitec.business.func.firebase.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dorvitec.business.func.autobots.AutobotsManager
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

/**
 * 把 FCM 数据消息展示为通知，点击通知打开应用的启动页，由启动页交给 [handleIntent]
 */
object FPushUtil {
    /**
     * sp 中存储 FCM token 的 key
     */
    @JvmField
    val SHARE_PFS_KEY = "fcm_push_token"

    /**
     * Written by handleMessage and read by handleIntent, so both sides must use this name.
     */
    private const val EXTRA_PUSH_DATA = "fcm_push_data"
    private const val KEY_TITLE = "title"
    private const val KEY_BODY = "body"
    private const val CHANNEL_ID = "fcm_push"

    fun handleMessage(context: Context, message: RemoteMessage) {
        val data = message.data
        val title = data[KEY_TITLE]
        val body = data[KEY_BODY]
        // A message with neither a title nor a body produces no notification.
        if (title.isNullOrEmpty() && body.isNullOrEmpty()) {
            return
        }
        // Without a launch activity there is nothing to open, so nothing is posted.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(EXTRA_PUSH_DATA, JSONObject(data).toString())
        // The truncated clock value serves as both the notification id and the PendingIntent
        // request code. Each message therefore gets its own notification and pending intent
        // instead of replacing earlier ones.
        val id = System.currentTimeMillis().toInt()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification must belong to a channel; this one is named after the
        // app's label.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val label = context.applicationInfo.loadLabel(context.packageManager)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }
        val notification = builder.setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        manager.notify(id, notification)
    }

    /**
     * 处理推送通知打开页面的 Intent
     *
     * @return 是否为推送通知的 Intent
     */
    fun handleIntent(activity: Activity, intent: Intent): Boolean {
        // Intents without the push extra are not push intents and are left to the caller.
        val data = intent.getStringExtra(EXTRA_PUSH_DATA) ?: return false
        AutobotsManager.instance?.onPushNotificationClick(data)
        return true
    }
}
