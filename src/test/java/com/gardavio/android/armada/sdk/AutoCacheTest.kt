/*
 * Checks automatic caching. A load broadcast to AutoCacheReceiver is expected to load a space only
 * once Armada has started and the space has a source. DailyCacheCounter counts per space per local
 * date and starts again at zero on another date.
 */
package com.gardavio.android.armada.sdk

import android.content.Intent
import android.os.Looper
import com.gardavio.android.armada.sdk.policy.TestHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AutoCacheTest {
    /**
     * The space id both tests use as the cache id.
     */
    private val space = 4711

    @Test
    fun loadBroadcastLoadsTheSpaceOnceArmadaHasStarted() {
        val app = RuntimeEnvironment.getApplication()
        // The three actions are hidden (all ""), so a broadcast always takes the load branch.
        val load = Intent(AutoCacheReceiver.ACTION_LOAD_CACHE).setClass(app, AutoCacheReceiver::class.java)
            .putExtra(AutoCacheReceiver.EXTRA_CACHE_ID, space)
        // The counter belongs to the shared EventReporter instance, so its count shows whether the
        // broadcast loaded anything.
        val counter = EventReporter.getInstance().cacheCounter
        // Forcing the uninitialised state makes the first broadcast arrive before Armada has
        // started.
        ArmadaManager.sInitialized = false
        app.sendBroadcast(load)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, counter.getCount(space))

        TestHost.start()
        app.sendBroadcast(load)
        shadowOf(Looper.getMainLooper()).idle()
        // Armada has started, but the space has no source, so nothing is loaded yet.
        assertEquals(0, counter.getCount(space)) // no source for the space yet
        // Once an embedded source for one material exists, the same broadcast is expected to load
        // it once.
        ArmadaManager.instance.createEmbeddedSource(space, 1)
        app.sendBroadcast(load)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, counter.getCount(space))
    }

    @Test
    fun dailyCountStartsAgainOnAnotherDay() {
        val zone = TimeZone.getDefault()
        try {
            // 25 hours apart: the two zones never share a date.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
            // The counter works from the local date in the default zone: two increments give 2. In
            // the other zone the date differs, so the count reads 0 and starts again at 1.
            val counter = DailyCacheCounter()
            counter.incrementCount(space)
            counter.incrementCount(space)
            assertEquals(2, counter.getCount(space))
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"))
            assertEquals(0, counter.getCount(space))
            counter.incrementCount(space)
            assertEquals(1, counter.getCount(space))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
