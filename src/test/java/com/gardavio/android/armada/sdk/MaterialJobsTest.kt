/*
 * Exercises ArmadaManager through the Materials test host. Each test maps space ids to loader
 * configs served by a MockWebServer and creates a source of one kind: embedded, popup, strip,
 * incentive or notification. It then requests through host.request and fetches and shows the
 * result. Generated titles follow "loader space/placement #index", so the expected strings can be
 * traced from the configs. Other tests cover error codes, finishRequest, low memory and the crash
 * handler. ArmadaManager state, records and caches are shared between tests.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MaterialErrorCode
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.ExceptionTrack
import com.gardavio.android.armada.impl.ViceArmadaCarrierActivity
import com.gardavio.android.armada.sdk.Materials.Companion.config
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaterialJobsTest {
    @get:Rule
    val server = MockWebServer()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun embeddedMaterialsLoadAndShowInTheView() {
        // Space 601 has one am_native loader with placement p1 and a count of 2; the embedded
        // source asks for two materials.
        val host = Materials(server, mapOf(601 to config(listOf("am_native:p1"), count = 2)))
        host.manager.createEmbeddedSource(601, 2)
        // host.request is expected to report success once the space holds a cache.
        assertTrue(host.request(601))
        assertTrue(host.manager.hasCache(601))
        val materials = host.manager.fetchEmbeddedMaterial(601)!!
        assertEquals(2, materials.size)
        val material = materials[0]
        // The title traces as loader am_native, space 601, placement p1 and index 0.
        assertEquals("am_native 601/p1 #0", material.title)
        assertEquals("Material 0 of space 601", material.description)
        assertEquals("Open", material.actionTitle)
        assertTrue(material.hasIcon())

        val view = ArmadaViewCompat(app)
        // setMaterial binds the material into the compat view for placement "feed", using the
        // running Armada instance.
        assertTrue(view.setMaterial(material, "feed", ArmadaInitializer.sArmada!!))
        assertEquals(material.title, view.findViewById<TextView>(R.id.armada_title)!!.text.toString())
        // Every request the server received is drained, and one of them must have hit /material.
        val paths = (1..server.requestCount).map { server.takeRequest().requestUrl.encodedPath() }
        assertTrue(paths.contains("/material"))
    }

    @Test
    fun aSlotOfTwoLoadersAnswersOnceBothHaveLoaded() {
        // Two loaders are joined in one slot; the request is only expected to answer once every
        // loader in the slot is ready.
        val host = Materials(server, mapOf(608 to config(listOf("vg_native,am_native"), count = 2)))
        host.manager.createEmbeddedSource(608, 2)
        assertTrue(host.request(608))
        assertTrue(host.manager.findAdsSource(608)!!.loaders.all { it.isReady() })
    }

    @Test
    fun aRequestWhileOneLoadsJoinsItWithoutStartingItAgain() {
        val host = Materials(server, mapOf(609 to config(listOf("am_native"))))
        host.manager.createEmbeddedSource(609, 1)
        assertTrue(host.request(609))
        // Fetching empties the cache, and clearing the records leaves only the calls that follow.
        host.manager.fetchEmbeddedMaterial(609)
        TestHost.records.clear()
        // A second request is made while the first is still loading. Exactly one ssp record of
        // type 1 is expected, so the second request joins the load already running.
        host.manager.requestMaterial(609, null)
        assertTrue(host.request(609))
        assertEquals(1, TestHost.recorded("recordData").count { it[0] == "ssp" && (it[1] as Map<*, *>)["type"] == 1 })
    }

    @Test
    fun armadaStartsFromAHostActivity() {
        // Starting with a resumed host activity is expected to initialise ArmadaManager.
        TestHost.start(host = Robolectric.buildActivity(Activity::class.java).setup().get())
        assertTrue(ArmadaManager.sInitialized)
    }

    @Test
    fun popupOpensTheCarrierWithItsMaterial() {
        val host = Materials(server, mapOf(602 to config(listOf("mp_interstitial")), 603 to config(listOf("am_native"))))
        Robolectric.buildActivity(Activity::class.java).setup()
        host.manager.createPopupSource(602)
        host.manager.createPopupSource(603)
        // Space 603 is marked internal, which decides which carrier activity shows it further
        // down.
        host.manager.setInternalSpace(603, true)
        assertTrue(host.request(602) && host.request(603))
        val heard = ArrayList<String>()
        val popup = host.manager.fetchPopupMaterial(602)!!
        popup.setOnMaterialClickListener { heard.add("click") }
        popup.setOnMaterialCloseListener { heard.add("close") }

        popup.showAsPopup()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ArmadaCarrierActivity::class.java.name, intent.component!!.className)
        val carrier = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, intent).setup()
        val shown = carrier.get().findViewById<ViewGroup>(R.id.armada_carrier_container)!!.getChildAt(0) as ViewGroup
        // The config has no placement, so the title has nothing after the slash.
        assertEquals("mp_interstitial 602/ #0", shown.findViewById<TextView>(R.id.armada_title)!!.text.toString())
        // The first child of the shown material takes the click, and destroying the carrier fires
        // close, in that order.
        shown.getChildAt(0).performClick()
        carrier.destroy()
        assertEquals(listOf("click", "close"), heard)

        host.manager.fetchPopupMaterial(603)!!.showAsPopup()
        // The internal space's popup opens in ViceArmadaCarrierActivity instead of the main
        // carrier.
        assertEquals(ViceArmadaCarrierActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun stripGoesIntoTheContainerAndItsListenerHearsTheLoad() {
        val host = Materials(server, mapOf(604 to config(listOf("vg_banner"))))
        host.manager.createStripSource(604)
        assertTrue(host.request(604))
        val strip = host.manager.fetchStripMaterial(604)!!
        val heard = ArrayList<String>()
        strip.setRefreshListener(object : StripRefreshListener {
            override fun onStripLoaded() {
                heard.add("loaded")
            }

            override fun onStripFailed(message: String) {
                heard.add(message)
            }
        })
        val container = FrameLayout(app)
        // addStrip places a TextView with the strip's title in the container and is expected to
        // fire onStripLoaded once and mark the refresh as successful.
        strip.addStrip(container)
        assertEquals("vg_banner 604/ #0", (container.getChildAt(0) as TextView).text.toString())
        assertEquals(listOf("loaded"), heard)
        assertTrue(strip.isRefreshSuccess)
    }

    @Test
    fun incentiveRewardsAndDismisses() {
        val host = Materials(server, mapOf(605 to config(listOf("vg_rewarded"))))
        host.manager.createIncentiveSource(605)
        assertTrue(host.request(605))
        val heard = ArrayList<String>()
        host.manager.fetchIncentiveMaterial(605)!!.run {
            setIncentiveMaterialListener(object : IIncentiveMaterialListener {
                override fun onRewarded(rewardAmount: Float, rewardType: String) {
                    heard.add("$rewardType $rewardAmount")
                }

                override fun onDismissed() {
                    heard.add("dismissed")
                }
            })
            // Showing is asynchronous; the reward is expected first, with type vg_rewarded and
            // amount 1.0, and the dismissal after it.
            show(app)
        }
        TestHost.await { heard.size == 2 }
        assertEquals(listOf("vg_rewarded 1.0", "dismissed"), heard)
    }

    @Test
    fun notificationIsPosted() {
        val host = Materials(server, mapOf(606 to config(listOf("am_notification"))))
        host.manager.createNotificationSource(606)
        assertTrue(host.request(606))
        host.manager.fetchNotificationMaterial(606)!!.showAsNotification()
        // single() requires exactly one posted notification, whose content title follows the title
        // pattern.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("am_notification 606/ #0", shadowOf(posted).contentTitle.toString())
    }

    @Test
    fun failedRequestsNameTheirErrorAndFinishReleasesTheSlots() {
        val host = Materials(server, mapOf(607 to config(listOf("am_native"))))
        // Space 699 has neither a config nor a source, so the request fails with code TU.
        assertFalse(host.request(699))
        assertEquals(MaterialErrorCode.TU, host.manager.getMaterialErrorCode(699))

        host.manager.createEmbeddedSource(607, 1)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With the active network removed, the request for a space that has a source fails with
        // NT; the network is then put back for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(host.request(607))
        assertEquals(MaterialErrorCode.NT, host.manager.getMaterialErrorCode(607))
        shadowOf(connectivity).setActiveNetworkInfo(network)

        var told = false
        host.manager.requestMaterial(607, object : LoadMaterialCallBack {
            override fun onFinished() {
                told = true
            }

            override fun onFailed() {
                told = true
            }
        })
        // finishRequest is called right after the request starts. The loaders still finish, but
        // the callback must not be told.
        host.manager.finishRequest(607)
        TestHost.await { host.manager.findAdsSource(607)!!.loaders.any { it.isReady() } }
        // A trivially true await gives callbacks posted meanwhile a chance to run before told is
        // checked.
        TestHost.await { true } // runs the callbacks posted meanwhile
        assertFalse(told)
    }

    @Test
    fun lowMemoryReleasesTheCacheAndRecordsItsCount() {
        val host = Materials(server, mapOf(608 to config(listOf("mp_native"), count = 3)))
        host.manager.createEmbeddedSource(608, 3)
        // A first low-memory call drops the caches that spaces from earlier tests still hold, so
        // only space 608 is counted below.
        app.onLowMemory() // the spaces of the tests before hold their caches too
        assertTrue(host.request(608))
        val lowMemories = ExceptionTrack.lowMemoryCount
        TestHost.records.clear()
        // The second low-memory call is expected to drop the three cached materials, record the
        // count 3 and raise lowMemoryCount by one.
        app.onLowMemory()
        assertFalse(host.manager.hasCache(608))
        assertEquals(listOf(3), TestHost.recorded("recordData").map { it[1] }.filterIsInstance<Int>())
        assertEquals(lowMemories + 1, ExceptionTrack.lowMemoryCount)
    }

    @Test
    fun crashIsRecordedAndReachesThePreviousHandler() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        var previous: Throwable? = null
        // The test handler stands in as the previous handler; the original one is put back in the
        // finally block.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> previous = e }
        try {
            TestHost.start()
            val crash = IllegalStateException("boom")
            // The uncaught exception is expected to be recorded as armada_crash with the exception
            // class name, and then passed on to the previous handler.
            Thread { throw crash }.apply { start() }.join()
            assertEquals(crash, previous)
            val data = TestHost.recorded("recordData").single { it[0] == "armada_crash" }[1] as Map<*, *>
            assertEquals(IllegalStateException::class.java.name, data["exception"])
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
