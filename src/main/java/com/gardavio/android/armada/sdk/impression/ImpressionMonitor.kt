/*
 * Tracks the app's foreground activity and a set of integer flags, and publishes each change to
 * java.util.Observable observers. attach seeds an ImpressionState from ConfigStore and the
 * companion's values, then registers an activity lifecycle callback and two broadcast receivers;
 * detach unregisters them. Lifecycle events and broadcasts all go through the set and track
 * helpers. Each helper copies the current state, changes one part and hands the copy to
 * updateState. ActivityCallbacks also keeps a chain of ActivitySession records whose depth, name
 * and start time back the launchCount, activityName and sessionStartTime getters.
 */
package com.gardavio.android.armada.sdk.impression

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog
import java.util.Observable

/**
 * Monitors application lifecycle and broadcasts to build [ImpressionState] for tracking foreground activity.
 */
open class ImpressionMonitor : Observable() {

    /**
     * Replaced as a whole on every update rather than mutated in place; readers get the latest
     * snapshot, which holds hashes and flags but no activity references (see updateState).
     */
    var state = ImpressionState()
        private set

    /**
     * Set by attach and read by the getters below; while null, the getters return null or zero.
     */
    private var lifecycleCallbacks: ActivityCallbacks? = null
    private var systemReceiver: ActionReceiver? = null
    private var presentReceiver: PresentReceiver? = null

    val activityName: String?
        get() = lifecycleCallbacks?.topActivityName

    /**
     * Reports the depth of the current ActivitySession chain, e.g. 2 when two activities started
     * on top of the first within the staleness window; it is 0 before attach or once the session
     * is stale.
     */
    val launchCount: Int
        get() = lifecycleCallbacks?.topSessionIndex ?: 0

    val sessionStartTime: Long
        get() = lifecycleCallbacks?.topSessionStartTime ?: 0L

    /**
     * Begin observing the given [application]'s lifecycle and broadcasts.
     */
    fun attach(application: Application) {
        // Starts from a fresh state so values from an earlier attach don't carry over.
        state = ImpressionState()
        val context: Context = application
        val firstLaunch = ConfigStore.isFirstLaunch(context)
        // On first launch the flag starts at defaultLaunchState (0); otherwise it starts at the
        // companion's launchState (1 as declared).
        state.launchState = if (firstLaunch) defaultLaunchState else ImpressionHolder.launchState
        state.resumeState = if (ConfigStore.DeviceState.isResumeDefault(context)) defaultResumeState else ImpressionHolder.resumeState
        // The visible flag falls back to its default only when the device reports both the default
        // and the resettable condition; either one alone keeps the companion value.
        state.visibleState = if (ConfigStore.DeviceState.isVisibleDefault(context) && ConfigStore.DeviceState.isVisibleResettable(context)) defaultVisibleState else ImpressionHolder.visibleState

        lifecycleCallbacks = ActivityCallbacks()
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // This receiver handles four actions, dispatched in ActionReceiver.onReceive; the second
        // receiver listens for a single action that triggers refreshVisibility.
        systemReceiver = ActionReceiver()
        val lFilter = IntentFilter()
        lFilter.addAction(StringFog.decrypt(""))
        lFilter.addAction(StringFog.decrypt(""))
        lFilter.addAction(StringFog.decrypt(""))
        lFilter.addAction(StringFog.decrypt(""))
        application.registerReceiver(systemReceiver, lFilter)

        presentReceiver = PresentReceiver()
        val dFilter = IntentFilter()
        dFilter.addAction(StringFog.decrypt(""))
        application.registerReceiver(presentReceiver, dFilter)
    }

    /**
     * Stop observing and clean up resources.
     */
    fun detach(application: Application) {
        // Expects attach to have run on the same application; the fields are not cleared, so a
        // later attach simply replaces them.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.unregisterReceiver(systemReceiver)
        application.unregisterReceiver(presentReceiver)
    }

    // ===== Helpers =====

    private fun setLaunchState(launchState: Int) {
        // Each setter follows the same pattern: copy, change one field, publish through
        // updateState.
        val newState = state.copy()
        newState.launchState = launchState
        updateState(newState)
    }

    private fun setResumeState(resumeState: Int) {
        val newState = state.copy()
        newState.resumeState = resumeState
        updateState(newState)
    }

    private fun setVisibleState(visibleState: Int) {
        val newState = state.copy()
        newState.visibleState = visibleState
        updateState(newState)
    }

    private fun trackResumedActivity(activity: Activity) {
        val newState = state.copy()
        newState.resumedHash = activity.hashCode()
        newState.resumedActivity = activity
        // A resumed activity is no longer the paused one
        if (newState.resumedHash == newState.pausedHash) {
            // Clearing the paused side keeps an activity from being recorded as both resumed and
            // paused.
            newState.pausedHash = 0
            newState.pausedActivity = null
        }
        // Reads one string extra from the resumed activity's launch intent; when it is absent,
        // null overwrites any earlier value.
        newState.intentExtra = activity.intent.getStringExtra(StringFog.decrypt(""))
        updateState(newState)
    }

    private fun trackPausedActivity(activity: Activity) {
        val newState = state.copy()
        newState.pausedHash = activity.hashCode()
        newState.pausedActivity = activity
        updateState(newState)
    }

    private fun trackDestroyedActivity(activity: Activity) {
        val newState = state.copy()
        newState.destroyedHash = activity.hashCode()
        newState.destroyedActivity = activity
        updateState(newState)
    }

    private fun refreshVisibility() {
        val newState = state.copy()
        // Marks the resumed activity's hash as the present one; this is 0 if nothing has resumed
        // yet.
        newState.presentHash = newState.resumedHash
        updateState(newState)
    }

    private fun updateState(newState: ImpressionState) {
        // sessionCount mirrors the session depth at the moment of the update, not a running total.
        newState.sessionCount = launchCount
        // The stored state is a second copy, so copy() drops the activity references, presentHash
        // and sessionCount from it; only the object passed to observers carries them, and
        // observers cannot alter the stored state by mutating what they receive.
        this.state = newState.copy()
        // setChanged must precede notifyObservers, otherwise Observable skips the notification.
        setChanged()
        notifyObservers(newState)
    }

    /**
     * State tracked throughout the app's lifecycle.
     */
    open class ImpressionState(
        var launchState: Int = 0,
        var resumeState: Int = 0,
        var resumedHash: Int = 0,
        var intentExtra: String? = null,
        var destroyedHash: Int = 0,
        var pausedHash: Int = 0,
        var visibleState: Int = 0
    ) {
        /**
         * These are not constructor parameters, so copy() leaves them at null or 0.
         */
        var resumedActivity: Activity? = null
        var pausedActivity: Activity? = null
        var destroyedActivity: Activity? = null
        var presentHash: Int = 0
        var sessionCount: Int = 0
        /**
         * Returns the resumed activity; there is no separate created-activity field.
         */
        val createdActivity: Activity? get() = resumedActivity

        /**
         * Copies the state without the tracked activities and [presentHash].
         */
        fun copy(): ImpressionState {
            return ImpressionState(launchState, resumeState, resumedHash, intentExtra, destroyedHash, pausedHash, visibleState)
        }

        override fun toString(): String {
            // Builds a labelled dump; each activity field shows the class simple name, or an empty
            // string when null.
            return StringBuilder().append(StringFog.decrypt("")).append(launchState)
                .append(StringFog.decrypt("")).append(resumeState)
                .append(StringFog.decrypt("")).append(resumedHash)
                .append(StringFog.decrypt("")).append(resumedActivity?.javaClass?.simpleName ?: "")
                .append(StringFog.decrypt("")).append(destroyedHash)
                .append(StringFog.decrypt("")).append(destroyedActivity?.javaClass?.simpleName ?: "")
                .append(StringFog.decrypt("")).append(pausedHash)
                .append(StringFog.decrypt("")).append(pausedActivity?.javaClass?.simpleName ?: "")
                .append(StringFog.decrypt("")).append(presentHash)
                .append(StringFog.decrypt("")).toString()
        }
    }

    private inner class ActivityCallbacks : Application.ActivityLifecycleCallbacks {

        /**
         * Only the newest session is kept; each started activity replaces it, carrying the root's
         * name and start time forward while the chain is fresh.
         */
        private var activitySession: ActivitySession? = null

        /**
         * Track a snapshot of each Activity's lifecycle.
         */
        private inner class ActivitySession {

            var className: String

            var activityName: String

            var startTime: Long

            var lastSeenTime: Long = 0L

            var depth = 0

            constructor(className: String) {
                this.className = className
                this.activityName = className
                this.startTime = TimeUtil.now()
            }

            /**
             * Inherits the root's name and start time so the whole chain reports where it began;
             * e.g. root A at t=1000, then B started on top gets activityName A, startTime 1000,
             * depth 1.
             */
            constructor(className: String, topSession: ActivitySession) {
                this.className = className
                this.activityName = topSession.activityName
                this.startTime = topSession.startTime
                this.depth = topSession.depth + 1
            }

            /**
             * Record when the tracked Activity was stopped.
             *
             * @param className The Activity class string of the stopped Activity.
             */
            fun refreshIfSameClass(className: String) {
                // Only a stop of the class that created the current session counts; stopping an
                // older activity underneath leaves lastSeenTime unchanged.
                if (className == this.className) {
                    lastSeenTime = TimeUtil.now()
                }
            }

            fun isStale(): Boolean {
                // A session is stale only after its activity was stopped and more than 5000 ms
                // passed; e.g. stopped at t=10000, it is still fresh at 15000 and stale at 15001.
                // A session that was never stopped is never stale.
                return lastSeenTime > 0 && TimeUtil.now() - lastSeenTime > 5000L
            }
        }

        /**
         * These three getters hide a stale session by returning null or zero, so callers see no
         * session once the top activity has been stopped for over 5000 ms.
         */
        val topActivityName: String?
            get() = if (activitySession != null && !activitySession!!.isStale()) {
                activitySession?.activityName
            } else {
                null
            }

        val topSessionIndex: Int
            get() = if (activitySession != null && !activitySession!!.isStale()) {
                activitySession?.depth ?: 0
            } else {
                0
            }

        val topSessionStartTime: Long
            get() = if (activitySession != null && !activitySession!!.isStale()) {
                activitySession?.startTime ?: 0L
            } else {
                0L
            }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            val activitySession = activitySession
            // A fresh session extends the chain, so A stopped and restarted within 5 s goes to
            // depth 1; a missing or stale session starts a new root at depth 0 with the current
            // time.
            if (activitySession != null && !activitySession.isStale()) {
                this.activitySession = ActivitySession(activity.javaClass.name, activitySession)
            } else {
                this.activitySession = ActivitySession(activity.javaClass.name)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

        override fun onActivityResumed(activity: Activity) {
            // Logging is gated by debugEnabled, which the companion declares false.
            if (debugEnabled) {
                Log.d(TAG, StringFog.decrypt("") + activity.javaClass.simpleName + StringFog.decrypt("") + activity.hashCode())
            }
            trackResumedActivity(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            trackPausedActivity(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (debugEnabled) {
                Log.d(TAG, StringFog.decrypt("") + activity.javaClass.simpleName + StringFog.decrypt("") + activity.hashCode())
            }
            trackDestroyedActivity(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            // Does not end the session; it only starts the staleness clock.
            activitySession?.refreshIfSameClass(activity.javaClass.name)
        }
    }

    private inner class PresentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (debugEnabled) {
                Log.d(TAG, StringFog.decrypt(""))
            }
            refreshVisibility()
        }
    }

    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action strings are compared in order and the first match wins; unmatched actions
            // change nothing.
            when (intent.action) {
                StringFog.decrypt("") -> {
                    if (debugEnabled) {
                        Log.d(TAG, StringFog.decrypt(""))
                    }
                    // Restores the companion resume value and, when the device allows it, resets
                    // the visible flag to its default.
                    setResumeState(ImpressionHolder.resumeState)
                    if (ConfigStore.DeviceState.isVisibleResettable(context)) {
                        setVisibleState(defaultVisibleState)
                    }
                }

                StringFog.decrypt("") -> {
                    if (debugEnabled) {
                        Log.d(TAG, StringFog.decrypt(""))
                    }
                    setResumeState(defaultResumeState)
                }

                StringFog.decrypt("") -> {
                    if (debugEnabled) {
                        Log.d(TAG, StringFog.decrypt("") + if (intent.getBooleanExtra(StringFog.decrypt(""), false)) StringFog.decrypt("") else StringFog.decrypt(""))
                    }
                    // A true boolean extra selects the companion launch value (1); false or a
                    // missing extra selects the default (0).
                    setLaunchState(if (intent.getBooleanExtra(StringFog.decrypt(""), false)) ImpressionHolder.launchState else defaultLaunchState)
                }

                StringFog.decrypt("") -> {
                    // Sets the visible flag back to the companion value, the counterpart of the
                    // reset in the first branch.
                    setVisibleState(ImpressionHolder.visibleState)
                }
            }
        }
    }

    companion object ImpressionHolder {
        private val TAG = ImpressionMonitor::class.java.simpleName

        private val debugEnabled = false
        /**
         * Expose the log switch and tag read-only to other classes.
         */
        val logEnabled get() = debugEnabled
        val logTag: String get() = TAG

        /**
         * Each flag pairs a default of 0 with a companion value of 1; attach and the receivers
         * choose between them.
         */
        private val defaultLaunchState = 0
        private var launchState = 1

        private val defaultResumeState = 0
        private var resumeState = 1

        private val defaultVisibleState = 0
        private var visibleState = 1

        /**
         * Lazy-loaded singleton.
         */
        val instance: ImpressionMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ImpressionMonitor() }

    }
}
