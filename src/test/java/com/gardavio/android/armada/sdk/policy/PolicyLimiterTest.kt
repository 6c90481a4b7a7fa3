/*
 * Tests PolicyLimiter, reached as ArmadaManager.sPolicyControl. It counts events per key and per
 * placement, and time is moved with Robolectric's clock. The helpers wrap checkLimits,
 * checkLimitsDebug and recordEvent with a fixed package and a count of 1. The tests cover the
 * default daily impression cap and its one-day window, and server policies that PolicyParser
 * fetches and that survive a new start. They also cover per-key daily caps, where 0 turns a cap
 * off, and request rules and intervals kept per placement.
 */
package com.gardavio.android.armada.sdk.policy

import com.gardavio.android.armada.sdk.ArmadaManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// The policy package runs on Robolectric's clock, so that events can grow old.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.gardavio.android.armada.sdk.policy"])
class PolicyLimiterTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * The package name passed to every check and record.
     */
    private val pkg = "com.dorvitec.business"

    /**
     * ext receives the reason for a denial; debug picks checkLimitsDebug.
     */
    private fun PolicyLimiter.allows(key: String, ut: String = "u", debug: Boolean = false): Boolean {
        val ext = HashMap<String, Any>()
        return if (debug) checkLimitsDebug(key, 1, pkg, ut, ext) else checkLimits(key, 1, pkg, ut, ext)
    }

    private fun PolicyLimiter.record(event: PolicyEvent, key: String, times: Int = 1, ut: String = "u") =
        repeat(times) { recordEvent(event, key, pkg, 1, ut) }

    @Test
    fun defaultCapThenServerPolicyAndTheDayWindow() {
        val app = TestHost.start(server.url("").toString().trimEnd('/'))
        val limiter = ArmadaManager.sPolicyControl!!
        // Both default policies have a hidden (empty) key: the second one, 60 impressions a day, is the one kept.
        val key = ""
        // 59 of 60 impressions still allow; the 60th record reaches the cap.
        limiter.record(PolicyEvent.Impression, key, 59)
        assertTrue(limiter.allows(key))
        limiter.record(PolicyEvent.Impression, key)
        val ext = HashMap<String, Any>()
        assertFalse(limiter.checkLimits(key, 1, pkg, "u", ext))
        assertEquals("", ext[""]) // the (hidden) reason is the last word in the map

        // One millisecond short of a day the events still count, and one millisecond later they
        // age out, so the window is exactly one day.
        ShadowSystemClock.advanceBy(Duration.ofDays(1).minusMillis(1))
        assertFalse(limiter.allows(key))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertTrue(limiter.allows(key))

        server.enqueue(MockResponse().setBody("""{"popup":{"maxClicksByDay":1,"requestRules":[]}}"""))
        // refresh fetches /policy and applies the answer after the looper runs.
        PolicyParser.refresh(app, ArmadaManager.sSettings!!)
        TestHost.await { limiter.policies.containsKey("popup") }
        assertEquals("/policy", server.takeRequest().requestUrl.encodedPath())
        // The server policies replace the defaults entirely.
        assertEquals(setOf("popup"), limiter.policies.keys)
        limiter.record(PolicyEvent.Click, "popup")
        // One click reaches the server's cap of one click a day.
        assertFalse(limiter.allows("popup"))
        // The stored server policy is the one a new start begins with.
        TestHost.start()
        assertEquals(setOf("popup"), ArmadaManager.sPolicyControl!!.policies.keys)
    }

    @Test
    fun eachDailyCapDeniesOnItsOwnKeyAndZeroTurnsItOff() {
        TestHost.start()
        val limiter = ArmadaManager.sPolicyControl!!
        // setPolicies replaces the current policies with this one key.
        limiter.setPolicies(mapOf("p" to PolicyConfig().apply {
            setFastClickTime(1)
            setMaxFastClicksByDay(1)
            setMaxImpressionsByDay(2)
            setMaxClicksByDay(2)
        }))
        // A key with no policy is not limited.
        assertTrue(limiter.allows("none"))
        // Events recorded on other keys don't count against p.
        limiter.record(PolicyEvent.FastClick, "other", 5)
        limiter.record(PolicyEvent.Impression, "other", 5)
        limiter.record(PolicyEvent.Click, "other", 5)
        assertTrue(limiter.allows("p"))
        // One fast click reaches the fast-click cap of 1.
        limiter.record(PolicyEvent.FastClick, "p")
        assertFalse(limiter.allows("p"))
        // A fast-click time of 0 turns that cap off, even though the count is over it.
        limiter.policies.getValue("p").setFastClickTime(0)
        assertTrue(limiter.allows("p"))
        limiter.record(PolicyEvent.Impression, "p", 2)
        assertFalse(limiter.allows("p"))
        // A cap of 0 turns the impression cap off, so only clicks, capped at 2, are left to deny.
        limiter.policies.getValue("p").setMaxImpressionsByDay(0)
        limiter.record(PolicyEvent.Click, "p")
        assertTrue(limiter.allows("p"))
        limiter.record(PolicyEvent.Click, "p")
        assertFalse(limiter.allows("p"))
    }

    @Test
    fun bothChecksApplyRequestRulesAndTheIntervalOfOnePlacement() {
        TestHost.start()
        val limiter = ArmadaManager.sPolicyControl!!
        // Requests on one placement must be 15 s apart, and the rule allows at most 2 requests in
        // any 60 s across placements.
        limiter.setPolicies(mapOf("p" to PolicyConfig().apply {
            setRequestInterval(15)
            getRequestRules().add(PolicyConfig.RequestRule().apply {
                setDuration(60)
                setMaxRequests(2)
            })
        }))
        limiter.record(PolicyEvent.Request, "p", ut = "a")
        // Both checks apply the interval for placement a.
        assertFalse(limiter.allows("p", "a"))
        assertFalse(limiter.allows("p", "a", debug = true))
        // Placement b has no request yet, so the interval doesn't hold it back.
        assertTrue(limiter.allows("p", "b", debug = true))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15))
        assertTrue(limiter.allows("p", "a", debug = true))
        limiter.record(PolicyEvent.Request, "p", ut = "b")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15))
        assertFalse(limiter.allows("p", "c", debug = true)) // 2 requests within 60 s
        assertFalse(limiter.allows("p", "c"))
        // Requests came at 0 s and 15 s; now at 60 s the first ages out of the window, leaving
        // one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        assertTrue(limiter.allows("p", "c", debug = true))
    }
}
