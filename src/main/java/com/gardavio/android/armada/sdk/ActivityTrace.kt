/*
 * Builds a JSON log of activity lifecycle callbacks for one trace and sends it as a single record.
 * Each callback appends an entry with the activity class name, its hashCode, an event label, and
 * the time since construction measured by both the wall clock and SystemClock.elapsedRealtime.
 * report() passes the creation time and the serialized log to both recordData and
 * recordInternalData, and does nothing while ArmadaManager.sDataCollect is null.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.os.SystemClock
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ActivityTrace {

    private val records = JSONArray()
    private val createdAtMillis = TimeUtil.now()
    /**
     * Baseline for the elapsed delta, which unlike the wall-clock delta is not moved by changes to
     * the device clock.
     */
    private val startElapsedMillis = SystemClock.elapsedRealtime()
    /**
     * Starts at -1 and rises after each created event, so the first created activity makes it 0.
     */
    var index = -1
        private set
    val createdAtText: String get() = createdAtMillis.toString()

    fun onActivityCreated(activity: Activity) {
        recordActivity(StringFog.decrypt(""), activity)
        index++
    }

    fun onActivityStarted(activity: Activity) {
        recordActivity(StringFog.decrypt(""), activity)
    }

    fun onActivityResumed(activity: Activity) {
        recordActivity(StringFog.decrypt(""), activity)
    }

    fun onActivityDestroyed(activity: Activity) {
        recordActivity(StringFog.decrypt(""), activity)
    }

    fun report() {
        ArmadaManager.sDataCollect?.also {
            val params = HashMap<String, Any>()

            params[StringFog.decrypt("")] = createdAtMillis
            params[StringFog.decrypt("")] = createdAtText
            params[StringFog.decrypt("")] = records.toString()

            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), params)
        }
    }

    private fun recordActivity(eventType: String, activity: Activity) {
        val name = activity.javaClass.name
        val hash = activity.hashCode()
        // Example: created at wall time 1000 and called at 1250 gives 250.
        val eventTime = TimeUtil.now() - this.createdAtMillis
        val elapsedTime = SystemClock.elapsedRealtime() - this.startElapsedMillis
        val record = ActivityRecord(name, hash, eventType, eventTime, elapsedTime)
        try {
            records.put(record.toJson())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Snapshot of one callback, turned into JSON only when it is appended.
     */
    private class ActivityRecord(
        private val activityName: String,
        private val activityHash: Int,
        private val eventType: String,
        private val wallDeltaMillis: Long,
        private val elapsedDeltaMillis: Long
    ) {

        fun toJson(): JSONObject {
            return JSONObject().apply {
                put(StringFog.decrypt(""), activityName)
                put(StringFog.decrypt(""), activityHash)
                put(StringFog.decrypt(""), eventType)
                put(StringFog.decrypt(""), wallDeltaMillis)
                put(StringFog.decrypt(""), elapsedDeltaMillis)
            }
        }
    }
}
