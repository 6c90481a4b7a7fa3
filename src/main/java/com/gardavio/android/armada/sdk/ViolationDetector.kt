package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Keeps popups from showing outside the host app: popups may show while one of the host's activities is started and
 * none of the launcher's session is on its way to another one. It follows the launcher's session (ActivityTaskSession)
 * and the activities' trace (ActivityTrace), and records each popup it blocks.
 */
class ViolationDetector : Application.ActivityLifecycleCallbacks {
    private val blockData = ConcurrentHashMap<String, Any>()
    private var launcherActivity: String? = null
    private var sessionOrigin: String? = null
    private var session: ActivityTaskSession? = null
    private var trace = ActivityTrace()
    private var startedCount = 0
    private var reportCode = 0
    private var errorCode = 0

    fun attach(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    /** A host activity is started. */
    fun canShow(): Boolean = startedCount > 0

    fun isRequestAvailable(): Boolean {
        errorCode = when {
            !canShow() -> 1
            session?.hasPendingActivity() == true -> 2
            else -> 0
        }
        return errorCode == 0
    }

    /** The number of blocked popups recorded so far. */
    fun getReportCode(): Any = reportCode

    /** Why the last check blocked: 1 no host activity started, 2 the launcher's session is moving on, 0 none. */
    fun getErrorCode(): Any = errorCode

    fun appendBlockData(values: Map<String, Any>) {
        blockData.putAll(values)
    }

    fun setLauncherActivity(name: String) {
        launcherActivity = name
    }

    fun setLauncherSessionOrigin(origin: String) {
        sessionOrigin = origin
    }

    /** Records a blocked popup with the host's block data and the activity trace. */
    fun record(values: Map<String, Any>) {
        reportCode++
        val data = HashMap<String, Any>(blockData)
        data.putAll(values)
        data["trace_index"] = trace.index
        ArmadaManager.sDataCollect?.recordData("armada_violation", data)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        trace.onActivityCreated(activity)
        val current = session
        if (current != null) {
            current.track(activity)
        } else if (activity.javaClass.name == launcherActivity) {
            session = ActivityTaskSession(launcherActivity, sessionOrigin).also { it.track(activity) }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        trace.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        trace.onActivityResumed(activity)
        session?.clearPending(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        session?.markPending(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        trace.onActivityDestroyed(activity)
        if (session?.finishSession(activity) == true) {
            session = null
            trace.report()
            trace = ActivityTrace()
        }
    }

    companion object {
        @JvmField
        val instance = AtomicReference(ViolationDetector())

        @JvmStatic
        fun getInstance(): ViolationDetector = instance.get()
    }
}
