package com.dorvitec.business.atc

import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.wwkk
import com.google.gson.reflect.TypeToken

/**
 * Records the collected touch events with the battery level, the motion seen since the last one and the proxy;
 * at most [MAX_SEND_COUNT] a time in the foreground.
 */
class AntiCheatProcessor {
    companion object {
        const val USAGE_TYPE = "anticheat"
        const val PATH_TOUCH = "touch"
        const val MAX_SEND_COUNT = 50

        private const val KEY_BATTERY = "battery"
        private const val KEY_MOVE = "move"
        private const val KEY_PROXY = "proxy"
    }

    @Volatile
    private var sendCount = 0

    /** The app came to the foreground: it may record again. */
    fun resetSendCount() {
        sendCount = 0
    }

    internal fun process(info: MotionEventInfo) {
        if (sendCount >= MAX_SEND_COUNT) {
            return
        }
        sendCount++
        val gson = JsonTools.getGson()
        val map: HashMap<String, Any> =
            gson.fromJson(gson.toJson(info), object : TypeToken<HashMap<String, Any>>() {}.type)
        val helper = AntiCheatHelper.get()
        map[KEY_BATTERY] = WKBaseBatteryReceiver.BatteryHolder.getBatteryLevel()
        map[KEY_MOVE] = if (helper?.isMoveInSection == true) 1 else 0
        map[KEY_PROXY] = AntiCheatHelper.getProxy()
        helper?.resetMoveState()
        wwkk.dp().recordByType(USAGE_TYPE, PATH_TOUCH, map)
    }
}
