/*
 * Checks impression counting and reporting. ImpressionTracker allows a rule up to a count cap and
 * a minimum gap, measured on Robolectric's clock, which ShadowSystemClock moves ahead.
 * ImpressionMonitor passes the intent extra of each resumed activity to its observers.
 * ImpressionHelper keeps active impressions, and the next start reports them and then clears them.
 */
package com.gardavio.android.armada.sdk.impression

import android.app.Activity
import android.content.Intent
import com.gardavio.android.armada.sdk.policy.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Observer

// TimeUtil (utility) runs on Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.gardavio.android.armada.utility"])
class ImpressionTrackerTest {

    @Test
    fun ruleIsAllowedUntilItsCountOrGapIsReached() {
        val tracker = ImpressionTracker(TestHost.start())
        // The third argument is a count cap and the fourth a gap in seconds, and 0 turns either
        // one off. Here only the cap of 2 applies.
        assertTrue(tracker.isAllowed("m", "daily", 2, 0))
        tracker.recordPrimary("m", "daily")
        assertTrue(tracker.isAllowed("m", "daily", 2, 0))
        tracker.recordPrimary("m", "daily")
        assertFalse(tracker.isAllowed("m", "daily", 2, 0))
        // Counts are kept per rule name, so another rule is still allowed.
        assertTrue(tracker.isAllowed("m", "other", 2, 0))
        // The last impression was just now, so the 60 s gap is not yet reached.
        assertFalse(tracker.isAllowed("m", "daily", 0, 60))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60))
        assertTrue(tracker.isAllowed("m", "daily", 0, 60))
        // The gap has passed, but the count of 2 still blocks.
        assertFalse(tracker.isAllowed("m", "daily", 2, 0))
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        // A day later the daily count starts again.
        assertTrue(tracker.isAllowed("m", "daily", 2, 0))
    }

    @Test
    fun observersHearTheTagOfTheActivityJustResumed() {
        TestHost.start()
        val heard = ArrayList<String?>()
        val observer = Observer { _, state -> heard.add((state as ImpressionMonitor.ImpressionState).intentExtra) }
        ImpressionMonitor.instance.addObserver(observer)
        // the tag sits under a hidden (empty) key
        Robolectric.buildActivity(Activity::class.java, Intent().putExtra("", "tag")).setup()
        // The monitor is a shared instance, so the observer is removed before other tests run.
        ImpressionMonitor.instance.deleteObserver(observer)
        assertEquals("tag", heard.last())
    }

    @Test
    fun activeImpressionIsReportedAtTheNextStart() {
        TestHost.start()
        ImpressionHelper.getInstance().track(ImpressionItem(id = "idle"))
        ImpressionHelper.getInstance().track(ImpressionItem(id = "shown", active = true))
        ImpressionHelper.getInstance().track(ImpressionItem(id = "shown", active = true, count = 2))
        // The inactive item isn't kept, and tracking "shown" again replaces its count instead of
        // adding a second entry.
        assertEquals(listOf(2), Impression.instance.impressions.map { it.count })
        // Its fields sit under hidden (empty) keys: the last one written is "not displayed".
        val report = listOf("", mapOf("" to false))
        // Nothing is reported while the impression is still stored.
        assertFalse(report in TestHost.recorded("recordInternalData"))

        // A new start reports the stored active impressions and then clears them.
        TestHost.start()
        assertTrue(report in TestHost.recorded("recordInternalData"))
        assertTrue(Impression.instance.impressions.isEmpty())
    }
}
