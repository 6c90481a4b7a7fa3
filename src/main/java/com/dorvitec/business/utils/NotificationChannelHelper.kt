/*
 * Ensures a default notification channel exists on Android 8.0 and later and hands out its id for
 * building notifications. getDefaultChannelId creates or refreshes the channel before returning
 * the id, so callers need no separate setup call. Below API 26 nothing is created, but the id is
 * still returned.
 */
package com.dorvitec.business.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

object NotificationChannelHelper {

    private var DEFAULT_CHANNEL_ID = StringFog.decrypt("")
    private var DEFAULT_CHANNEL_NAME = StringFog.decrypt("")

    fun getDefaultChannelId():String{
        createDefaultNotificationChannel()
        return DEFAULT_CHANNEL_ID
    }

    fun createDefaultNotificationChannel() {
        when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O -> {
                val manager = wwkk.app().getSystemService(StringFog.decrypt("")) as NotificationManager
                manager?.apply {
                    val channel = getNotificationChannel(DEFAULT_CHANNEL_ID)
                    // An existing channel is left alone only if its name matches and it has no
                    // description; otherwise it is created again under the same id with the
                    // default name.
                    if (channel != null) {
                        val channelName = channel.name.toString()
                        if (DEFAULT_CHANNEL_NAME == channelName && channel.description == null)
                            return
                    }
                    val defaultChannel = NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
                    createNotificationChannel(defaultChannel)
                }
            }
        }
    }
}
