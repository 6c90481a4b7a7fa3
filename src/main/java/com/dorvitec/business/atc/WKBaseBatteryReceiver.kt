package com.dorvitec.business.atc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class WKBaseBatteryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            BatteryHolder.level = intent.getIntExtra(StringFog.decrypt(""), 0);
        }
    }

    object BatteryHolder {
        var level = -1
        fun getBatteryLevel(): Int {
            if (level == -1) {
                // Reads the sticky broadcast without registering a real receiver
                val context = wwkk.app().applicationContext
                context.registerReceiver(null, IntentFilter(StringFog.decrypt(""))).apply {
                    if (this != null) {
                        level = getIntExtra(StringFog.decrypt(""), 0)
                    }
                }
            }
            return level
        }
    }
}
