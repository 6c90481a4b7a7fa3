/*
 * Refreshes the switch configuration through SwitchUpdater.update() whenever it receives a
 * broadcast whose action equals switchAction.
 */
package com.gardavio.android.armada.sdk.switches

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.gardavio.android.armada.sdk.ArmadaManager
import com.yz.fortune.runner.StringFog

class SWReceiver : BroadcastReceiver() {

    companion object {
        @JvmField
        val switchAction = StringFog.decrypt("")
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != null && intent.action == switchAction) {
            // Broadcasts that arrive before ArmadaManager is initialized are dropped, not queued,
            // so they cause no refresh later.
            if (ArmadaManager.sInitialized) {
                SwitchUpdater.update()
            }
        }
    }
}
