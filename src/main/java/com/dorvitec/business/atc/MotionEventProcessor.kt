package com.dorvitec.business.atc

import android.content.Context
import android.view.MotionEvent
import com.dorvitec.business.wwkk

/**
 * Collects a touch event of the page shown now and hands it to the anti-cheat processor.
 */
internal object MotionEventProcessor {
    fun process(context: Context, event: MotionEvent, isInActiveArea: Int) {
        val info = AntiCheatCollector.collect(
            event, context.resources.displayMetrics, wwkk.tracer().pageSessionId, isInActiveArea
        )
        AntiCheatCollector.processor?.process(info)
    }
}
