/*
 * Turns a MotionEvent into a MotionEventInfo of string fields for anti-cheat use: action, press
 * duration, pressure, obscured flag, totals over the event's historical samples, current position
 * and touch size, and input source details. Pressure and touch sizes are multiplied by 100, and
 * distances are divided by display density, before rounding, so every number is stored as an
 * integer string. A lazily created AntiCheatProcessor is shared through processor, and a
 * CollectAssist set beforehand supplies the m_is_ok field.
 */
package com.dorvitec.business.atc

import android.util.DisplayMetrics
import android.view.MotionEvent
import com.yz.fortune.runner.StringFog
import java.util.Arrays

object AntiCheatCollector {
    private var antiCheatProcessor: AntiCheatProcessor? = null
    /**
     * Creates the processor on first access under a class lock and returns that same instance on
     * later calls.
     */
    val processor: AntiCheatProcessor?
        get() {
            if (antiCheatProcessor == null) {
                synchronized(AntiCheatCollector::class.java) {
                    if (antiCheatProcessor == null) {
                        antiCheatProcessor = AntiCheatProcessor()
                    }
                }
            }
            return antiCheatProcessor
        }

    /**
     * Stays null until setCollectAssist is called, in which case collect stores a fallback value
     * for m_is_ok.
     */
    private var mCollectAssist: CollectAssist? = null
    fun setCollectAssist(collectAssist: CollectAssist) {
        mCollectAssist = collectAssist
    }

    /**
     * vid and isInActiveArea are copied as-is into group and in_active_area; a null displayMetrics
     * leaves every distance and touch-size field unset and keeps both historical touch totals at
     * 0.
     */
    internal fun collect(
        event: MotionEvent,
        displayMetrics: DisplayMetrics?,
        vid: String,
        isInActiveArea: Int
    ): MotionEventInfo {
        val info = MotionEventInfo()
        info.in_active_area = isInActiveArea.toString()
        info.group = vid
        info.action = event.action.toString()

        // Press time is only filled on ACTION_UP, as event time minus down time in milliseconds:
        // down at 1000 and up at 1250 gives 250.
        if (event.action == MotionEvent.ACTION_UP) {
            val pressTime = event.eventTime - event.downTime
            info.press_time = pressTime.toString()
        }

        // Pressure is kept in hundredths, so 0.734 becomes 73.
        info.pressure = Math.round(event.pressure.times(100)).toLong().toString()
        //0-正常触摸
        info.obscured = (event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED).toLong().toString()

        // 累计值
        var accumulatedTouchMajor: Long = 0
        var accumulatedTouchMinor: Long = 0
        var accumulatedPressure: Long = 0
        // Historical samples are the batched points that precede this event's current values; with
        // none, all three totals stay 0.
        val size = event.historySize
        for (i in 0 until size) {
            accumulatedPressure = Math.round(event.getHistoricalPressure(i).times(100)).toLong()
                .plus(accumulatedPressure)
            if (displayMetrics != null) {
                // Touch axes go from pixels to hundredths of a dp: a 30 px major axis at density
                // 3.0 adds 1000.
                accumulatedTouchMajor =
                    Math.round(event.getHistoricalTouchMajor(i).times(100).div(displayMetrics.density))
                        .toLong()
                        .plus(accumulatedTouchMajor)
                accumulatedTouchMinor =
                    Math.round(event.getHistoricalTouchMinor(i).times(100).div(displayMetrics.density))
                        .toLong().plus(accumulatedTouchMinor)
            }
        }
        info.accumulated_pressure = accumulatedPressure.toString()
        info.accumulated_touch_major_distance = accumulatedTouchMajor.toString()
        info.accumulated_touch_minor_distance = accumulatedTouchMinor.toString()
        // 当前值
        if (displayMetrics != null) {
            //转换成dp单位
            info.horizontal_distance = Math.round(event.x.div(displayMetrics.density)).toLong().toString()
            info.vertical_distance = Math.round(event.y.div(displayMetrics.density)).toLong().toString()
            // Current touch sizes use the same hundredths-of-dp scale as the totals, while x and y
            // are whole dp, so x = 450 px at density 3.0 gives 150.
            info.touch_major_distance =
                Math.round(event.touchMajor.times(100).div(displayMetrics.density)).toLong().toString()
            info.touch_minor_distance =
                Math.round(event.touchMinor.times(100).div(displayMetrics.density)).toLong().toString()
        }

        info.source = event.source.toLong().toString()
        // Only the first pointer's tool type is recorded.
        info.tool_type = event.getToolType(0).toLong().toString()
        info.device_id = event.deviceId.toLong().toString()
        info.keyword = checkKeyword()
        // Falls back to a decrypted constant when no CollectAssist is set or its mIsOk is null.
        info.m_is_ok = mCollectAssist?.mIsOk ?: StringFog.decrypt("")
        return info
    }

    /**
     * Returns 1 if the current thread's stack trace text contains any of three decrypted markers,
     * otherwise 0; the result depends on whichever code is calling collect.
     */
    private fun checkKeyword(): Int {
        val thread = Thread.currentThread()
        val text = Arrays.toString(thread.stackTrace)
        if (text.contains(StringFog.decrypt(""))
            || text.contains(StringFog.decrypt(""))
            || text.contains(StringFog.decrypt(""))
        ) {
            return 1
        }
        return 0
    }

    /**
     * 采集补助，用于获取一些其他额外的业务采集
     */
    interface CollectAssist {
        val mIsOk: String?
    }
}
