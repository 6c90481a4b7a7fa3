package com.gardavio.android.armada.utility

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.os.UserManager

/**
 * The device and host checks that decide when armada loads, preloads and shows.
 */
object ConfigStore {
    private const val PREFS = "armada_settings"
    private const val KEY_LAUNCHED = "launched"

    /** True the first time it is asked after the host is installed. */
    fun isFirstLaunch(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_LAUNCHED, false)) {
            return false
        }
        prefs.edit().putBoolean(KEY_LAUNCHED, true).apply()
        return true
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Images may be preloaded on a network that isn't metered. */
    fun canPreload(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return isNetworkAvailable(context) && !manager.isActiveNetworkMetered
    }

    /** Images are worth preloading while the user has the screen on. */
    fun shouldPreload(context: Context): Boolean = DeviceState.isInteractive(context)

    object DeviceState {
        fun isOnline(context: Context): Boolean = isNetworkAvailable(context)

        /** A call is ringing, going on or a voice chat holds the audio. */
        fun isInCall(context: Context): Boolean {
            val mode = (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.mode
            return mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_IN_CALL ||
                mode == AudioManager.MODE_IN_COMMUNICATION
        }

        /** Do not disturb holds back interruptions. */
        fun isRestricted(context: Context): Boolean {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
            return manager.currentInterruptionFilter > NotificationManager.INTERRUPTION_FILTER_ALL
        }

        /** The user is unlocked, so the host's storage and accounts can be used. */
        fun isHostReady(context: Context): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return true
            }
            return (context.getSystemService(Context.USER_SERVICE) as? UserManager)?.isUserUnlocked ?: true
        }

        /** The host process is visible to the user. */
        fun isHostActive(context: Context): Boolean {
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
        }

        /** The screen is off, so the monitor starts as not resumed. */
        fun isResumeDefault(context: Context): Boolean = !isInteractive(context)

        /** The keyguard hides the screen, so the monitor starts as not visible. */
        fun isVisibleDefault(context: Context): Boolean =
            (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked ?: false

        /** A secure keyguard comes back each time the screen turns on. */
        fun isVisibleResettable(context: Context): Boolean =
            (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardSecure ?: false

        internal fun isInteractive(context: Context): Boolean =
            (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isInteractive ?: true
    }
}
