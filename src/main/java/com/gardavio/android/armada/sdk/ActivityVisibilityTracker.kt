/*
 * Tracks which activities are in the foreground, so that a material type is shown only when its
 * group's activity is not resumed and the screen it came up over has not returned. Each lifecycle
 * callback passes the activity's toString() text to every ActivityGroupState. A group recognizes
 * its activities by name prefix, counts how many are resumed, and remembers the last outside
 * activity resumed before one of them. canShow asks the group mapped to a material type, and
 * hasActiveGroup reports whether any group activity is resumed.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog

class ActivityVisibilityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Holds the visibility state of one group of activities, matched by their toString() text
     * starting with one of the prefixes.
     */
    private class ActivityGroupState(
        private val groupName: String,
        private val prefixes: Set<String>,
    ) {
        private var resumedActivity: String? = null
        /**
         * Last resumed activity outside the group; it is only ever overwritten, never cleared.
         */
        private var pendingActivity: String? = null
        /**
         * The outside activity that was last in front when a group activity resumed, kept until it
         * stops while no group activity is resumed.
         */
        private var activeActivity: String? = null
        private var activeCount = 0

        private fun matchesPrefix(activity: String): Boolean =
            prefixes.any { activity.startsWith(it) }

        fun onStarted(activity: String) {}

        /**
         * Every resume is recorded, but only a group activity adopts pendingActivity: for host A@1
         * resumed and then group activity G@2, activeActivity becomes A@1 and activeCount 1.
         */
        fun onResumed(activity: String) {
            resumedActivity = activity
            if (matchesPrefix(activity)) {
                activeCount++
                if (pendingActivity != null) {
                    activeActivity = pendingActivity
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLogger.log(groupName + StringFog.decrypt("") + activeActivity)
                    }
                } else {
                    activeActivity = null
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLogger.log(groupName + StringFog.decrypt(""))
                    }
                }
            } else {
                pendingActivity = activity
            }
        }

        fun onPaused(activity: String) {
            if (activity == resumedActivity) resumedActivity = null
            if (matchesPrefix(activity)) {
                activeCount--
                if (ArmadaManager.sDebugMode) {
                    ArmadaLogger.log(groupName + StringFog.decrypt(""))
                }
            }
        }

        fun onStopped(activity: String) {
            val current = activeActivity
            // Clearing only when activeCount <= 0 keeps the record while a group activity is still
            // resumed, as when the host stops after the group activity has come up.
            if (current != null && current == activity && activeCount <= 0) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLogger.log(activeActivity + StringFog.decrypt("") + groupName + StringFog.decrypt(""))
                }
                activeActivity = null
            }
        }

        /**
         * Blocks while a group activity is resumed, or while the recorded activity is the resumed
         * one (case ignored): after G@2 pauses and A@1 resumes, this is false until A@1 pauses or
         * stops.
         */
        fun isAllowed(): Boolean =
            activeCount <= 0 && ((activeActivity?.equals(resumedActivity, true) == false) || activeActivity == null)

        fun isActive(): Boolean = activeCount > 0
    }

    /**
     * groupStates.values yields the shared admob state once per key, so it gets every callback
     * twice; activeCount moves by two each way and stays balanced.
     */
    private val groupStates: Map<Int, ActivityGroupState> = buildMap {
        // Popup and rewarded share one state
        val admobState = ActivityGroupState(StringFog.decrypt(""), setOf(StringFog.decrypt("")))
        put(MaterialType.TYPE_ADMOB_POPUP, admobState)
        put(MaterialType.TYPE_ADMOB_REWARDED, admobState)

        put(MaterialType.TYPE_FACEBOOK_POPUP, ActivityGroupState(
            StringFog.decrypt(""),
            setOf(StringFog.decrypt("")),
        ))

        put(MaterialType.TYPE_CMS_INTERSTITIAL, ActivityGroupState(
            StringFog.decrypt(""),
            setOf(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
            ),
        ))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        groupStates.values.forEach { it.onStarted(activity.toString()) }
    }
    override fun onActivityResumed(activity: Activity) {
        groupStates.values.forEach { it.onResumed(activity.toString()) }
    }
    override fun onActivityPaused(activity: Activity) {
        groupStates.values.forEach { it.onPaused(activity.toString()) }
    }
    override fun onActivityStopped(activity: Activity) {
        groupStates.values.forEach { it.onStopped(activity.toString()) }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * A material type with no group is always allowed.
     */
    fun canShow(materialType: Int): Boolean =
        groupStates[materialType]?.isAllowed() ?: true

    fun hasActiveGroup(): Boolean = groupStates.values.any { it.isActive() }
}
