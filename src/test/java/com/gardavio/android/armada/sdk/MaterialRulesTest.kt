/*
 * Runs the material manager end to end against a loopback server, and drives a single loader and a
 * sequence task directly. The end-to-end tests give each space a slot config through Materials,
 * request it through ArmadaManager, and then check fetched titles, cache state and error codes.
 * The direct tests build an anonymous LoadImpl whose requestMaterial answers at once with Expiring
 * materials, and each of those records its valid time when destroyed. Armada must be started
 * first, either by Materials or by TestHost.start. TestHost.await pumps the main looper, so checks
 * made after it see the work the looper has run.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialErrorCode
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.Platform
import com.gardavio.android.armada.loader.MainThreadLoader
import com.gardavio.android.armada.sdk.Materials.Companion.config
import com.gardavio.android.armada.sdk.policy.PolicyConfig
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaterialRulesTest {
    /**
     * The rule starts the server before each test and shuts it down after; Materials installs the
     * dispatcher that answers it.
     */
    @get:Rule
    val server = MockWebServer()

    @Test
    fun slotsServeInOrderAndBackupsWhenNoPrimaryHas() {
        // In 611 the first primary slot is "none" and the second is am_native:p2; in 612 only
        // "none" is primary. Both share the same mp_native backup.
        val host = Materials(server, mapOf(
            611 to config(listOf("none", "am_native:p2"), listOf("mp_native:b")),
            612 to config(listOf("none"), listOf("mp_native:b"))
        ))
        for (space in listOf(611, 612)) {
            // Each space needs its embedded source, here for one material, before it can be
            // requested.
            host.manager.createEmbeddedSource(space, 1)
            assertTrue(host.request(space))
        }
        // The title names the type, the space and the placement, so it shows that 611 was served
        // by its second primary slot rather than by the backup.
        assertEquals("am_native 611/p2 #0", host.manager.fetchEmbeddedMaterial(611)!!.single().title)
        // The cache fills only after more looper work, so this waits instead of asserting at once.
        TestHost.await { host.manager.hasCache(611) } // the backup's material stays cached
        assertEquals("mp_native 612/b #0", host.manager.fetchEmbeddedMaterial(612)!!.single().title)
        // For 612 the material fetched came from the backup, and afterwards nothing is cached.
        assertFalse(host.manager.hasCache(612))
    }

    @Test
    fun loaderKeepsItsCapacityAndDropsExpiredMaterials() {
        // Armada must be initialized before the loader or Platform.am is used.
        TestHost.start()
        val requested = ArrayList<Int>()
        val destroyed = ArrayList<Long>()
        val load = object : LoadImpl(620, "p") {
            override fun getSspId() = 1
            // A zero timeout and no timeout support keep timeouts out of this test.
            override fun getMaxTimeOutTime() = 0L
            override fun supportTimeOut() = false
            override fun onTimeOut() {}
            // The !! throws if the platform has no popup type.
            override fun getLoaderType(): IMaterialLoaderType = Platform.am.popupType!!
            override fun requestMaterial(context: Context, count: Int) {
                requested.add(count)
                // the first material of the first answer expires after 1 ms, the others after the default time
                onLoadSucceed((0 until count).map { Expiring(if (requested.size == 1 && it == 0) 1L else 0L, destroyed) })
            }
        }
        // Both the placement's ad count and the loader's capacity are 2.
        val loader = MainThreadLoader(PlacementInfo(620).apply { setAdCount(2) }, load, "p", 2)
        val app = RuntimeEnvironment.getApplication()
        loader.load(app, MaterialRequestType.RT, false, null)
        // The first load fills the loader to its capacity of 2.
        TestHost.await { loader.materialCount() == 2 }
        loader.load(app, MaterialRequestType.RT, false, null)
        // Runs on the real clock, so 5 ms is enough for the 1 ms material to expire.
        Thread.sleep(5)
        assertEquals(1, loader.readyCount())
        loader.load(app, MaterialRequestType.RT, false, null)
        TestHost.await { loader.readyCount() == 2 }
        // Exactly two requests are made: 2 to fill the loader, then 1 to replace the expired
        // material (capacity 2 minus 1 ready), never more than the capacity.
        assertEquals(listOf(2, 1), requested)
        // Only the expired material, with valid time 1, was destroyed.
        assertEquals(listOf(1L), destroyed)
        assertEquals(2, loader.materialCount())
    }

    @Test
    fun aSequenceThatCanNoLongerLoadIsNoLongerBusy() {
        TestHost.start()
        var condition: String? = null
        val load = object : LoadImpl(621, "p") {
            override fun getSspId() = 1
            override fun getMaxTimeOutTime() = 0L
            override fun supportTimeOut() = false
            override fun onTimeOut() {}
            override fun getLoaderType(): IMaterialLoaderType = Platform.am.popupType!!
            // null means the load may run; any string means it can't.
            override fun notMetCondition() = condition
            override fun requestMaterial(context: Context, count: Int) = onLoadSucceed(listOf(Expiring(0L, ArrayList())))
        }
        val placement = PlacementInfo(621)
        val loaders = listOf(MainThreadLoader(placement, load, "p", 1))
        // The sequence holds one loader for the placement, wrapped around the same EmbeddedSource.
        val task = MaterialSequenceTask(placement, false, 0, EmbeddedSource(placement), loaders, 1)
        val app = RuntimeEnvironment.getApplication()
        task.load(app, false, MaterialRequestType.RT, null)
        // The first load, with no condition blocking it, finishes once the looper runs.
        TestHost.await { !task.isPending() }
        condition = "not now"
        task.load(app, false, MaterialRequestType.RT, null)
        // With a condition set, the task is not pending right away, without any looper work.
        assertFalse(task.isPending())
    }

    /**
     * A material of type 12 with a fixed valid time, whose destroy adds that time to the shared
     * list so tests see which materials were dropped.
     */
    private class Expiring(private val validTime: Long, private val destroyed: MutableList<Long>) : MaterialImpl() {
        override fun getMaterialType() = 12
        override fun getValidTime() = validTime
        override fun destroy() {
            destroyed.add(validTime)
        }
    }

    @Test
    fun failedRequestsGiveTheirErrorCodes() {
        // Space 630 has no config, so the dispatcher answers 404. Space 631 has one am_native
        // slot, and 632 a raw config with an empty primary list.
        val host = Materials(server, mapOf(631 to config(listOf("am_native")), 632 to """{"count":1,"primary":[]}"""))
        for (space in 630..632) host.manager.createEmbeddedSource(space, 1)
        assertFalse(host.request(630)) // no config on the server
        assertEquals(MaterialErrorCode.CFG, host.manager.getMaterialErrorCode(630))
        // The failed fetch shows up both as the material error CFG and as the config error
        // FETCH_FAILED.
        assertEquals(ConfigUpdater.FETCH_FAILED, host.manager.getMaterialConfigErrorCode(630))
        assertFalse(host.request(632)) // a config without slots
        assertEquals(8003, host.manager.getMaterialConfigErrorCode(632))

        // setPolicies replaces the limiter's policies, here capping am_native at one impression a
        // day.
        ArmadaManager.sPolicyControl!!.setPolicies(mapOf("am_native" to PolicyConfig().apply { setMaxImpressionsByDay(1) }))
        assertTrue(host.request(631))
        // Showing the material records the impression that uses up the cap.
        host.manager.fetchEmbeddedMaterial(631)!!.single().onShown()
        assertFalse(host.request(631)) // the day's one impression is used up
        assertEquals(MaterialErrorCode.FBD, host.manager.getMaterialErrorCode(631))
    }
}
