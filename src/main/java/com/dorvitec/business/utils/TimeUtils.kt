/*
 * Formats the current UTC offset, daylight saving included, as text: a constant prefix, then the
 * formatted hours, then ":MM" only when the minutes are not zero.
 */
package com.dorvitec.business.utils

import com.yz.fortune.runner.StringFog
import java.util.Calendar
import java.util.Locale

object TimeUtils {
    fun getTimeZoneDisplay(): String {
        val calendar = Calendar.getInstance()
        val offsetMs: Int = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)
        // Division truncates toward zero, so an offset of -3:30 (-12600000 ms) gives hours -3 and
        // minutes abs(-30) = 30.
        val minutes = Math.abs(offsetMs / 60000 % 60)
        return StringFog.decrypt("") + String.format(
            Locale.US,
            StringFog.decrypt(""),
            offsetMs / 3600000L
        ) + if (minutes == 0) "" else String.format(Locale.US, ":%02d", minutes)
    }
}
