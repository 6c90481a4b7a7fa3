/*
 * Decides whether a switch-config request may be sent now. It only reads timestamps and a request
 * count from ArmadaManager.sSettings and writes none of them. The checks run in a fixed order:
 * network availability, then a three-hour gap since the last config update, then a five-minute gap
 * since the last request. The last check is a wait chosen by where the request count falls within
 * a seven-request cycle.
 */
package com.gardavio.android.armada.sdk.switches

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.ArmadaLogger
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog

import java.util.concurrent.TimeUnit

class SwitchRequestThrottle {

    private fun isNetworkAvailable(): Boolean {
        return ConfigStore.isNetworkAvailable(ArmadaManager.sHostContext)
    }

    fun shouldRequestSwitchConfig(): Boolean {
        if (!isNetworkAvailable()) {
            return false
        }

        // When settings are missing the time counts as 0, so the elapsed time equals the current
        // epoch time and the three-hour check passes.
        val lastUpdateTime = ArmadaManager.sSettings?.lastSwitchConfigUpdateTime ?: 0
        if ((TimeUtil.currentTimeMillis() - lastUpdateTime) < switchUpdateInterval) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLogger.debug(StringFog.decrypt(""))
            }
            return false
        }
        val currentTime = TimeUtil.currentTimeMillis()
        val lastRequestTime = ArmadaManager.sSettings?.switchConfigLastRequestTime
            ?: 0
        val requestTimes = ArmadaManager.sSettings?.switchConfigRequestTimes
            ?: 0
        // A last request time of 0 means no request has been recorded. Otherwise any request made
        // within five minutes of the last one is refused, whatever its position in the cycle.
        if (lastRequestTime > 0 && ((TimeUtil.currentTimeMillis() - lastRequestTime) < SHORT_INTERVAL)) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLogger.debug(StringFog.decrypt(""))
            }
            return false
        }
        // With no counted attempts, the first request goes out as soon as the earlier checks pass.
        if (requestTimes == 0) {
            return true
        }

        // The required wait depends on the position within the request cycle
        val times = requestTimes % requestCycle
        when (times) {
            0 -> {
                if (currentTime - lastRequestTime >= LONG_INTERVAL) {
                    return true
                }

                if (ArmadaManager.sDebugMode) {
                    ArmadaLogger.debug(StringFog.decrypt(""))
                }
                return false
            }
            1, 2, 3, 5 -> {
                if ((currentTime - lastRequestTime) >= SHORT_INTERVAL) {
                    return true
                }

                if (ArmadaManager.sDebugMode) {
                    ArmadaLogger.debug(StringFog.decrypt(""))
                }
                return false
            }
            4, 6 -> {
                if (currentTime - lastRequestTime >= MEDIUM_INTERVAL) {
                    return true
                }
                if (ArmadaManager.sDebugMode) {
                    ArmadaLogger.debug(StringFog.decrypt(""))
                }

                return false
            }
            else -> {
                return false
            }
        }
    }

    companion object {
        const val SHORT_INTERVAL = 5L * 60 * 1000 //5 mins
        const val MEDIUM_INTERVAL = 20L * 60 * 1000 //20 mins
        const val LONG_INTERVAL = 60L * 60 * 1000 //1 hour
        private val switchUpdateInterval = TimeUnit.HOURS.toMillis(3)
        private var requestCycle = 7
    }
}
