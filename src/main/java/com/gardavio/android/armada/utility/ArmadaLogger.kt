package com.gardavio.android.armada.utility

import android.util.Log
import com.gardavio.android.armada.sdk.PlacementInfo

/**
 * Armada's debug log; callers log only in debug mode. A placement's lines start with its space id.
 */
object ArmadaLogger {
    private const val TAG = "Armada"

    val instance: ArmadaLogger
        get() = this

    private fun line(placement: PlacementInfo, message: String) = "[" + placement.placementId + "] " + message

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun d(placement: PlacementInfo, message: String) {
        Log.d(TAG, line(placement, message))
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun debug(placement: PlacementInfo, message: String) {
        Log.d(TAG, line(placement, message))
    }

    fun debugPlacement(placement: PlacementInfo, message: String) {
        Log.d(TAG, line(placement, message))
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun log(placement: PlacementInfo, message: String) {
        Log.i(TAG, line(placement, message))
    }

    fun info(placement: PlacementInfo, message: String) {
        Log.i(TAG, line(placement, message))
    }

    fun e(placement: PlacementInfo, message: String) {
        Log.e(TAG, line(placement, message))
    }

    fun error(placement: PlacementInfo, message: String) {
        Log.e(TAG, line(placement, message))
    }

    fun verbose(tag: String?, message: String) {
        Log.v(TAG, "$tag $message")
    }
}
