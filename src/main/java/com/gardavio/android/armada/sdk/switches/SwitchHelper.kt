package com.gardavio.android.armada.sdk.switches

import android.app.ActivityManager
import android.content.Context
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * Decides at start whether the device's memory forbids the spaces' functions (a low-RAM device).
 */
class SwitchHelper private constructor() {
    private var forbiddenForMemory = false

    fun init() {
        val manager = ArmadaManager.sHostContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        forbiddenForMemory = manager?.isLowRamDevice ?: false
    }

    fun isForbiddenForMemory() = forbiddenForMemory

    companion object {
        val controller = SwitchHelper()
    }
}
