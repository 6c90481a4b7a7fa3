package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.os.SystemClock
import androidx.fragment.app.Fragment
import com.dorvitec.business.base.WKBaseFragment
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tracer behind wwkk.tracer(): page start and end traces with their session ids, and the
 * app's foreground and background, which it passes on to its AppStateChangedListeners.
 */
object AppTracer {
    const val TRACE_TYPE = "trace"
    const val PATH_START = "page_start"
    const val PATH_END = "page_end"

    private const val KEY_PAGE = "page"
    private const val KEY_PAGE_TYPE = "page_type"
    private const val KEY_PAGE_SESSION_ID = "page_session_id"
    private const val KEY_APP_SESSION_ID = "app_session_id"
    private const val KEY_DURATION = "duration"
    private const val KEY_FINISHED = "finished"

    private val mListeners = CopyOnWriteArrayList<AppStateChangedListener>()

    /** Start times and page session ids of the pages shown now, by type and name. */
    private val mStartTimes = HashMap<String, Pair<Long, String>>()

    /** Changes each time the app comes to the foreground. */
    var appSessionId: String = newSessionId()
        private set

    /** Changes each time a page is shown. */
    var pageSessionId: String = newSessionId()
        private set

    /** Hears the WKBaseActivityLifecycleCallback that wwkk.init registers with the Application. */
    val appStateListener = object : AppStateChangedListener {
        override fun onAppEnterForeground(source: String, reference: WeakReference<Activity>) {
            appSessionId = newSessionId()
            mListeners.forEach { it.onAppEnterForeground(source, reference) }
        }

        override fun onAppEnterBackground(source: String, reference: WeakReference<Activity>) {
            mListeners.forEach { it.onAppEnterBackground(source, reference) }
        }
    }

    fun addAppStateChangedListener(listener: AppStateChangedListener) {
        mListeners.addIfAbsent(listener)
    }

    fun refreshPageSessionId() {
        pageSessionId = newSessionId()
    }

    fun traceStart(name: String, type: PageType) {
        synchronized(mStartTimes) {
            mStartTimes[type.name + name] = Pair(SystemClock.elapsedRealtime(), pageSessionId)
        }
        wwkk.dp().recordByType(TRACE_TYPE, PATH_START, pageInfo(name, type, pageSessionId))
    }

    /**
     * Ends the trace of a page that [traceStart] began; [finished] tells whether the page was left for good.
     */
    fun traceEnd(name: String, finished: Boolean, type: PageType, extra: Map<String, Any>?) {
        val (start, sessionId) = synchronized(mStartTimes) { mStartTimes.remove(type.name + name) } ?: return
        val map = pageInfo(name, type, sessionId)
        extra?.let { map.putAll(it) }
        map[KEY_DURATION] = SystemClock.elapsedRealtime() - start
        map[KEY_FINISHED] = finished
        wwkk.dp().recordByType(TRACE_TYPE, PATH_END, map)
    }

    fun traceFragmentStart(name: String) {
        refreshPageSessionId()
        traceStart(name, PageType.fragment)
    }

    fun traceFragmentEnd(fragment: Fragment, name: String, extra: Map<String, Any>?) {
        traceEnd(name, fragment.isRemoving, PageType.fragment, extra)
    }

    /** A resumed fragment that is shown or hidden starts or ends its trace. */
    fun traceFragmentIsVisibleToUser(fragment: Fragment, name: String, visible: Boolean) {
        if (!fragment.isResumed) {
            return
        }
        if (visible) {
            if (!synchronized(mStartTimes) { mStartTimes.containsKey(PageType.fragment.name + name) }) {
                traceFragmentStart(name)
            }
        } else {
            traceFragmentEnd(fragment, name, (fragment as? WKBaseFragment)?.getAdditionalPageInfo())
        }
    }

    private fun pageInfo(name: String, type: PageType, sessionId: String): HashMap<String, Any> = hashMapOf(
        KEY_PAGE to name,
        KEY_PAGE_TYPE to type.name,
        KEY_PAGE_SESSION_ID to sessionId,
        KEY_APP_SESSION_ID to appSessionId
    )

    private fun newSessionId(): String = UUID.randomUUID().toString()
}
