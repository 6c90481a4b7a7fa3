/*
 * Builds analytics events and sends them to DPRecorder, and also to an HourlyDP when one is set.
 * The scalar record overloads wrap their value in a one-entry map, and the public map overload
 * picks the event type from a key whitelist. All paths end in the private record, which checks
 * canUploadInfo, adds shared process, timing and version fields to a copy of the map, and sends it
 * on.
 */
package com.android.fluyt.sdk

import android.os.Build

import com.android.fluyt.api.IFluytAssist
import com.cloud.us.core.DPRecorder
import com.yz.fortune.runner.StringFog

class FluytDataCollector(private val mFluytAssist: IFluytAssist) {

    companion object {
        private var DP_TYPE: String = StringFog.decrypt("")

        private var DP_TYPE_VICE: String = StringFog.decrypt("")

        init {
            DP_TYPE = StringFog.decrypt("")
            DP_TYPE_VICE = StringFog.decrypt("")
        }

        private val INTERNAL_WHITE_LIST = arrayOf(
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )

        /**
         * Set form of INTERNAL_WHITE_LIST for constant-time key checks; duplicate entries in the
         * array collapse into one.
         */
        private val mInternalWhiteList = HashSet<String>()

        init {
            mInternalWhiteList.addAll(INTERNAL_WHITE_LIST)
        }
    }

    private var mHourlyDP: HourlyDP? = null

    internal fun setHourDP(dp: HourlyDP) {
        mHourlyDP = dp
    }

    fun record(key: String, value: String) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = value
        record(key, map)
    }

    /**
     * Int, Long and Boolean values are stored as strings (for example 42 becomes "42"), so all
     * four scalar overloads produce a map with the same value type.
     */
    fun record(key: String, value: Int) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = value.toString()
        record(key, map)
    }

    fun record(key: String, value: Long) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = value.toString()
        record(key, map)
    }

    fun record(key: String, value: Boolean) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = value.toString()
        record(key, map)
    }

    /**
     * Skips the whitelist check: keys recorded here always use DP_TYPE even if they are not
     * whitelisted.
     */
    internal fun recordForR(key: String, map: Map<String, Any?>) {
        record(key, map, DP_TYPE)
    }

    fun record(key: String, map: Map<String, Any?>) {
        // Whitelisted keys go under DP_TYPE; any other key goes under DP_TYPE_VICE.
        if (!mInternalWhiteList.contains(key)) {
            record(key, map, DP_TYPE_VICE)
        } else {
            record(key, map, DP_TYPE)
        }
    }

    private fun record(key: String, data: Map<String, Any?>, strType: String) {
        // When uploading is not allowed, the event is dropped silently and nothing reaches
        // DPRecorder or the hourly recorder.
        if (mFluytAssist.canUploadInfo()) {
            // Copies the caller's map so the added fields never change the map that was passed in.
            val map = HashMap(data)
            try {
                // Version is read from the global Fluyt.assist, not from the constructor's
                // mFluytAssist, and falls back to 0 when that global is null.
                map[StringFog.decrypt("")] = Fluyt.assist?.version ?: 0
                map[StringFog.decrypt("")] = 713
                map[StringFog.decrypt("")] = StringFog.decrypt("")
                map[StringFog.decrypt("")] = Fluyt.appCreateTime
                map[StringFog.decrypt("")] = Fluyt.startInitializeTime
                map[StringFog.decrypt("")] = Fluyt.sProcessId
                map[StringFog.decrypt("")] = Fluyt.sProcessStartTime
                val processName: String? = Fluyt.sProcessShortName
                // The process-name entry is left out rather than stored as null when no short name
                // is known.
                if (processName != null) {
                    map[StringFog.decrypt("")] = processName
                }
                map[StringFog.decrypt("")] = Build.VERSION.RELEASE
                DPRecorder.record(strType, key, map)
                mHourlyDP?.record(strType, key, map)
            } catch (ignore: IllegalArgumentException) {

            } catch (ignore: IllegalStateException) {

            }
        }
    }
}
