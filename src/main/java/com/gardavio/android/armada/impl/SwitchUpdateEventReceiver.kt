/*
 * On receiving a broadcast, calls ArmadaInitializer.onSwitchUpdateEvent, ignoring the intent's
 * contents.
 */
package com.gardavio.android.armada.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class SwitchUpdateEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ArmadaInitializer.onSwitchUpdateEvent()
    }
}
