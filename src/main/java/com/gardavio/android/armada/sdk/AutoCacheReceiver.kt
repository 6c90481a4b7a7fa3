/*
 * Receives broadcasts asking EventReporter to load, save or clear a cache identified by an int id
 * carried in the extras. The action strings and extra keys are public constants so senders can
 * build matching intents. Requests are acted on only once ArmadaManager.sInitialized is true and
 * only for a positive id.
 */
package com.gardavio.android.armada.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog

class AutoCacheReceiver : BroadcastReceiver() {

    companion object {
        /// 广播 Action
        @JvmField
        val ACTION_LOAD_CACHE = StringFog.decrypt("")
        @JvmField
        val ACTION_SAVE_CACHE = StringFog.decrypt("")
        @JvmField
        val ACTION_CLEAR_CACHE = StringFog.decrypt("")

        /// 广播 intent extras 的 key
        @JvmField
        val EXTRA_CACHE_ID = StringFog.decrypt("")
        @JvmField
        val EXTRA_TIMESTAMP = StringFog.decrypt("")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        }

        // A missing id reads as 0, which the check below rejects.
        val cacheId = intent.getIntExtra(EXTRA_CACHE_ID, 0)
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.debug(StringFog.decrypt("") + intent + StringFog.decrypt("") + cacheId)
        }
        // An action matching none of the three constants falls through the when and does nothing.
        if (ArmadaManager.sInitialized && cacheId > 0 && intent.action != null) {
            when (intent.action) {
                ACTION_LOAD_CACHE -> {
                    // A missing timestamp is passed on as 0L.
                    val timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L)
                    EventReporter.getInstance().loadCache(context, cacheId, timestamp)
                }
                ACTION_SAVE_CACHE -> {
                    val timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L)
                    EventReporter.getInstance().saveCache(context, cacheId, timestamp)
                }
                ACTION_CLEAR_CACHE -> {
                    // Clearing needs only the id, so no timestamp is read.
                    EventReporter.getInstance().clearCache(context, cacheId)
                }
            }
        }
    }
}
