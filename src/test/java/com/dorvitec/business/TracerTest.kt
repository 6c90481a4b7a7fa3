/*
 * Drives one activity and one fragment through their lifecycle under Robolectric. It then checks
 * two things: the page traces the tracer writes under the DPRecorder tag, and the app-state
 * callbacks it sends. Trace lines are picked out by path and page and paired by page_session_id.
 * Each page's start and end must share one id, and the two pages must have different ids. The
 * listener is added before the activity is built, and it is expected to hear exactly one
 * foreground switch and one background switch.
 */
package com.dorvitec.business

import android.app.Activity
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.base.WKBaseFragment
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference

/**
 * An empty WKBaseActivity subclass; its simple class name is the page value that the traces are
 * matched by.
 */
class TraceActivity : WKBaseActivity()

/**
 * The extra page info is expected to appear as shelf=top in this fragment's page_end trace.
 */
class TraceFragment : WKBaseFragment() {
    override fun getAdditionalPageInfo(): Map<String, Any>? = mapOf("shelf" to "top")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TracerTest {
    @Test
    @Suppress("DEPRECATION")
    fun pagesGiveStartAndEndTracesAndListenersHearTheApp() {
        val states = ArrayList<String>()
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(source: String, reference: WeakReference<Activity>) {
                states += "fg:$source"
            }

            override fun onAppEnterBackground(source: String, reference: WeakReference<Activity>) {
                states += "bg:$source"
            }
        })
        // setup() takes the activity through create, start and resume, which should give the
        // activity's page_start and the foreground callback.
        val controller = Robolectric.buildActivity(TraceActivity::class.java).setup()
        val fragment = TraceFragment()
        val manager = controller.get().fragmentManager
        // commitNow applies each transaction at once, so the fragment is added and then hidden
        // before the activity is paused and stopped; together these steps are expected to yield
        // page_start and page_end for both pages.
        manager.beginTransaction().add(fragment, "trace").commitNow()
        manager.beginTransaction().hide(fragment).commitNow()
        controller.pause().stop()

        val traces = logs("DPRecorder").filter { it.startsWith("trace|") }
        // Uses single, so a missing or a doubled trace for a path and page fails the test. The
        // regex needs page=Name to follow a brace or space and to end at a comma or closing brace.
        // For example, page=TraceActivityX would not match TraceActivity.
        fun trace(path: String, page: String) = traces.single { it.startsWith("trace|$path|") && Regex("[{ ]page=$page[,}]") in it }
        // Takes the text after page_session_id= up to the next comma or closing brace; if there is
        // no match, the !! throws.
        fun sessionId(record: String) = Regex("page_session_id=([^,}]+)").find(record)!!.groupValues[1]
        val activityStart = trace("page_start", "TraceActivity")
        val activityEnd = trace("page_end", "TraceActivity")
        val fragmentStart = trace("page_start", "TraceFragment")
        val fragmentEnd = trace("page_end", "TraceFragment")
        assertEquals(sessionId(activityStart), sessionId(activityEnd))
        assertEquals(sessionId(fragmentStart), sessionId(fragmentEnd))
        assertNotEquals(sessionId(activityStart), sessionId(fragmentStart))
        assertTrue("duration=" in activityEnd && "duration=" in fragmentEnd && "shelf=top" in fragmentEnd)
        // Exactly one foreground and one background switch, both with the activity's name as
        // source, in that order.
        assertEquals(listOf("fg:TraceActivity", "bg:TraceActivity"), states)
    }
}
