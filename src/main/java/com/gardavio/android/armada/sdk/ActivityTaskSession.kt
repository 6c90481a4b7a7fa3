/*
 * Tracks one run of activities that share task ids, counting live tracked activities and listing
 * their class names, then reports the run once that count falls to zero. The first activity
 * tracked fixes the starting task and whether its class matched rootActivityName. Later activities
 * join only if their task is already known, or if a pending activity name is set, which lets a new
 * task be adopted. markPending and clearPending change that name only for activities in known
 * tasks. finishSession lowers the count and, at zero or below, sends the collected values through
 * ArmadaManager.sDataCollect when it is set.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.text.TextUtils
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog
import org.json.JSONArray

class ActivityTaskSession(
        private val rootActivityName: String?,
        private val sessionTag: String?) {

    /**
     * Tracked activities minus finished ones from known tasks; zero means nothing is tracked yet
     * or everything tracked has finished.
     */
    private var depth = 0
    private val taskIds = HashSet<Int>()
    private val activityNames = JSONArray()
    /**
     * Wall-clock time from TimeUtil.now() at construction, kept as text.
     */
    private val sessionId = TimeUtil.now().toString()
    private var rootMatched = false
    private var pendingActivityName: String? = null

    fun getSessionId(): String {
        return sessionId
    }

    fun hasPendingActivity(): Boolean {
        return !TextUtils.isEmpty(pendingActivityName)
    }

    fun track(activity: Activity): Boolean {
        val taskId = activity.taskId
        val activityName = activity.javaClass.name
        if (depth == 0) {
            // Only the activity tracked at depth 0 decides rootMatched; later activities never
            // change it.
            rootMatched = activityName == rootActivityName
            taskIds.add(taskId)
            addActivityName(activityName)
            return true
        } else {
            if (taskIds.contains(taskId)) {
                addActivityName(activityName)
                return true
            } else if (!TextUtils.isEmpty(pendingActivityName)) {
                taskIds.add(taskId)
                addActivityName(activityName)
                return true
            }
        }
        // An activity from an unknown task with nothing pending is ignored, and the caller gets
        // false.
        return false
    }

    private fun addActivityName(activityName: String) {
        depth++
        activityNames.put(activityName)
    }

    fun markPending(activity: Activity) {
        val taskId = activity.taskId
        if (taskIds.contains(taskId)) {
            pendingActivityName = activity.javaClass.name
        }
    }

    fun clearPending(activity: Activity) {
        val taskId = activity.taskId
        if (taskIds.contains(taskId) && activity.javaClass.name == pendingActivityName) {
            pendingActivityName = null
        }
    }

    fun finishSession(activity: Activity): Boolean {
        val taskId = activity.taskId
        if (taskIds.contains(taskId)) {
            // Only finishes in known tasks lower the count, but the zero check below runs for
            // every call.
            depth--
        }
        // Example: tracking A then B gives depth 2; finishing both brings it to 0, sends the
        // report and returns true.
        if (depth <= 0) {
            if (ArmadaManager.sDataCollect != null) {
                val params = HashMap<String, Any>()

                params[StringFog.decrypt("")] = rootMatched
                // The tag is added only when non-null because the map holds non-null values.
                if (sessionTag != null) {
                    params[StringFog.decrypt("")] = sessionTag
                }
                params[StringFog.decrypt("")] = activityNames.toString()
                params[StringFog.decrypt("")] = sessionId

                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), params)
            }
            return true
        }
        return false
    }
}
