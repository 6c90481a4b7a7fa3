/*
 * Checks when the switch config may be fetched. The throttle decides from three values: the count
 * of past requests, the time of the last request and the time of the last update. Each case writes
 * all three straight into the shared settings and asks a new SwitchRequestThrottle.
 */
package com.gardavio.android.armada.sdk.switches

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.policy.TestHost
import com.gardavio.android.armada.utility.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// TimeUtil (utility) runs on Robolectric's clock, which stands still.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.gardavio.android.armada.utility"])
class SwitchRequestThrottleTest {

    @Test
    fun requestsAreSpacedAsTheCycleSays() {
        TestHost.start()
        // Moves the clock a day forward, so that times up to three hours before now stay above
        // zero.
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        val settings = ArmadaManager.sSettings!!
        val now = TimeUtil.now()
        val minute = 60_000L
        fun allowed(times: Int, sinceRequest: Long, sinceUpdate: Long = 3 * 60 * minute): Boolean {
            settings.switchConfigRequestTimes = times
            // A negative sinceRequest means no request yet, which is stored as a last request time
            // of 0.
            settings.switchConfigLastRequestTime = if (sinceRequest < 0) 0 else now - sinceRequest
            settings.lastSwitchConfigUpdateTime = now - sinceUpdate
            return SwitchRequestThrottle().shouldRequestSwitchConfig()
        }
        // With no request yet, an update exactly three hours old allows a fetch, one millisecond
        // less blocks it, and a request 4:59.999 ago blocks it too.
        assertEquals(true, allowed(0, -1))
        assertEquals(false, allowed(0, -1, 3 * 60 * minute - 1))
        assertEquals(false, allowed(0, 5 * minute - 1))
        // times % 7 -> the gap since the last request
        val gaps = mapOf(1 to 5, 2 to 5, 3 to 5, 4 to 20, 5 to 5, 6 to 20, 7 to 60, 14 to 60)
        for ((times, gap) in gaps) {
            // Each gap is checked one millisecond short and then exactly, so the bound is
            // inclusive: with times 4, 19:59.999 is refused and 20:00 is allowed.
            assertEquals("times $times", false, allowed(times, gap * minute - 1))
            assertEquals("times $times", true, allowed(times, gap * minute))
        }
    }
}
