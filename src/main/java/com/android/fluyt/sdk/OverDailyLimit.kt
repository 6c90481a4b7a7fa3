/*
 * Tracks how many times something happened today for one key, storing a count and a last-update
 * timestamp in Fluyt.sPrefs under keys made from fixed prefixes plus mKey. increase() restarts the
 * count at 1 on a new day, and isOverLimit() compares it with mLimit.
 */
package com.android.fluyt.sdk

import android.text.format.DateUtils

import com.yz.fortune.runner.StringFog

internal class OverDailyLimit(private val mKey: String, private val mLimit: Int) {

    companion object {
        private var LAST_IMPRESSION_TIME: String = StringFog.decrypt("")

        private var LAST_IMPRESSION_COUNT: String = StringFog.decrypt("")

        init {
            LAST_IMPRESSION_TIME = StringFog.decrypt("")
            LAST_IMPRESSION_COUNT = StringFog.decrypt("")
        }
    }

    /**
     * True only when the last update was today and the count is strictly above mLimit: with mLimit
     * 3, the fourth increase today makes it true. Throws if Fluyt.sPrefs is null.
     */
    fun isOverLimit(): Boolean {
        return DateUtils.isToday(Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_TIME + mKey, 0))
                && Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_COUNT + mKey, 0) > mLimit
    }

    fun increase() {
        if (DateUtils.isToday(Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_TIME + mKey, 0))) {
            val count: Long = Fluyt.sPrefs!!.getLong(LAST_IMPRESSION_COUNT + mKey, 0) + 1
            Fluyt.sPrefs!!.setLong(LAST_IMPRESSION_COUNT + mKey, count)
        } else {
            Fluyt.sPrefs!!.setLong(LAST_IMPRESSION_COUNT + mKey, 1)
        }
        // Stamping the current time after every increase is what makes the isToday checks count
        // only today's calls.
        Fluyt.sPrefs!!.setLong(LAST_IMPRESSION_TIME + mKey, System.currentTimeMillis())
    }
}
