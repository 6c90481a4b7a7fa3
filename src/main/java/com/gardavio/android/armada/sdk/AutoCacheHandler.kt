/*
 * Builds an explicit broadcast to AutoCacheReceiver carrying the space id and the send time, then
 * sends it from the host context.
 */
package com.gardavio.android.armada.sdk

import android.content.Intent
import com.gardavio.android.armada.utility.TimeUtil

/**
 * Sends the broadcast that makes AutoCacheReceiver load a space's cache.
 */
class AutoCacheHandler {
    fun trigger(space: Int) {
        // With no host context set yet, the trigger is dropped without sending anything.
        val context = ArmadaManager.sHostContext ?: return
        val intent = Intent(context, AutoCacheReceiver::class.java)
            .setAction(AutoCacheReceiver.ACTION_LOAD_CACHE)
            .putExtra(AutoCacheReceiver.EXTRA_CACHE_ID, space)
            .putExtra(AutoCacheReceiver.EXTRA_TIMESTAMP, TimeUtil.now())
        context.sendBroadcast(intent)
    }
}
