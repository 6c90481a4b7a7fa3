/*
 * Records a second copy of events under a single hourly type, gated by a remote function switch
 * and by whether this is a release build. On construction it registers its own source id with
 * Fluyt.armadaManager, and later checks that id's switch on every record call. A release build
 * records only after setForceOpen(true), while any build records only while the switch is on.
 */
package com.android.fluyt.sdk

import com.cloud.us.core.DPRecorder
import com.yz.fortune.runner.StringFog

import java.util.regex.Pattern

internal class HourlyDP {

    companion object {

        private var TU_HOURLY_DP: Int = 3282

        private var HOUR_DP_TYPE: String = StringFog.decrypt("")

        private var RELEASE_PATTERN: String = StringFog.decrypt("")

        private val TAG = HourlyDP::class.java.simpleName

        init {
            HOUR_DP_TYPE = StringFog.decrypt("")
            RELEASE_PATTERN = StringFog.decrypt("")

            TU_HOURLY_DP = 3282
        }
    }

    private var mForceOpen: Boolean = false

    /**
     * Runs once per instance, so each new HourlyDP registers the same source id again.
     */
    init {
        Fluyt.armadaManager.createEmbeddedSource(TU_HOURLY_DP, 1)
        Fluyt.armadaManager.setInternalSpace(TU_HOURLY_DP, true)
    }

    private fun isReleaseVersion(): Boolean {
        return Pattern.matches(RELEASE_PATTERN, StringFog.decrypt(""))
    }

    private fun isSwitchOn(): Boolean {
        // The second argument is passed as true on every check, the same value given to
        // setInternalSpace in init.
        return Fluyt.armadaManager.isFunctionEnabled(TU_HOURLY_DP, true)
    }

    fun setForceOpen(flag: Boolean) {
        mForceOpen = flag
    }

    fun recordData(type: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        record(HOUR_DP_TYPE, type, map)
    }

    /**
     * Unlike FluytDataCollector, Int and Boolean values are stored as they are, not turned into
     * strings.
     */
    fun recordData(type: String, value: Int) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        record(HOUR_DP_TYPE, type, map)
    }

    fun recordData(type: String, value: Boolean) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        record(HOUR_DP_TYPE, type, map)
    }

    fun recordData(type: String, map: Map<String, Any>) {
        record(HOUR_DP_TYPE, type, map)
    }

    fun recordRData(type: String, map: Map<String, Any>?) {
        record(HOUR_DP_TYPE, type, map)
    }

    // Always records under the hourly type, regardless of strType
    fun record(strType: String, name: String, map: Map<String, Any?>?) {
        // Both conditions must hold: for example, a release build with mForceOpen false records
        // nothing even when the switch is on.
        if ((mForceOpen || !isReleaseVersion()) && isSwitchOn()) {
            DPRecorder.record(HOUR_DP_TYPE, name, map)
        }
    }
}
