package com.android.fluyt.sdk

import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.android.fluyt.api.IDefaultSwitches
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IUserSwitches
import com.gardavio.android.armada.api.IConfigAssist
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.ArmadaImpl
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.counter_dp.CounterDP
import com.yz.fortune.runner.StringFog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class FluytTest {
    @get:Rule
    val server = MockWebServer()

    private val host = HostAssist()

    @Volatile
    private var switches = "{}"

    /** The hidden key under which the routing reads a record's space. */
    private val spaceKey = StringFog.decrypt("")

    @Before
    fun notStarted() {
        Fluyt.armada = EmptyArmada()
        Fluyt.armadaManager = Fluyt.armada.armadaManager
        ArmadaManager.sInitialized = false
        val config = """{"count":1,"primary":[{"enabled":true,"elements":[{"type":"am_native","placement":""}]}],"secondary":[]}"""
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl.encodedPath()) {
                "/material" -> MockResponse().setBody(config)
                "/switches" -> MockResponse().setBody(switches)
                else -> MockResponse().setResponseCode(404)
            }
        })
    }

    /** The host app's start: its Application's onCreate, then the hand-over of its assist. */
    private fun start() {
        Fluyt.withApplicationOnCreate(RuntimeEnvironment.getApplication())
        Fluyt.initialize(host)
    }

    private fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun request(space: Int): () -> Boolean? {
        var result: Boolean? = null
        Fluyt.armadaManager.requestMaterial(space, object : LoadMaterialCallBack {
            override fun onFinished() {
                result = true
            }

            override fun onFailed() {
                result = false
            }
        })
        return { result }
    }

    private fun recorded(name: String) = ShadowLog.getLogsForTag("DPRecorder").map { it.msg }.filter { it.contains("|$name|") }

    @Test
    fun appStartStartsArmadaAndASourceLoads() {
        start()
        assertTrue(Fluyt.armada is ArmadaImpl)
        assertTrue(Fluyt.getArmadaManager() === ArmadaManager.instance)
        assertEquals(Process.myPid(), Fluyt.sProcessId)
        assertTrue(Fluyt.armadaManager.hasBackupMaterialConfig(802))

        Fluyt.armadaManager.createEmbeddedSource(801, 1)
        val result = request(801)
        await { result() != null }
        assertEquals(true, result())
        assertEquals(1, Fluyt.armadaManager.fetchEmbeddedMaterial(801)!!.size)
    }

    @Test
    fun callsBeforeTheStartAreCarriedOutOnceArmadaHasStarted() {
        val heard = ArrayList<Boolean>()
        Fluyt.armadaManager.createEmbeddedSource(811, 1)
        Fluyt.armadaManager.setInternalSpace(811, true)
        Fluyt.armadaManager.registerSwitchListener(811) { heard.add(it) }
        val result = request(811)
        assertEquals(null, result())

        start()
        await { result() != null }
        assertEquals(true, result())
        assertTrue(Fluyt.armadaManager.isInternalSpace(811))
        switches = """{"switches":{"811":true}}"""
        Fluyt.armadaManager.forceUpdateSwitches()
        await { heard.isNotEmpty() }
        assertEquals(listOf(true), heard)
    }

    @Test
    fun dataPointsReachTheHostAndTheRecorderWithTheCommonFields() {
        start()
        val collector = ArmadaInitializer.sDataCollect!!
        collector.recordData("host_key", "v")
        assertTrue(host.data.contains("host_key" to "v"))

        collector.recordInternalData("inner_key", mapOf<String, Any>("a" to 1))
        val inner = recorded("inner_key").single()
        assertTrue(inner.contains("a=1") && inner.contains("=" + Build.VERSION.RELEASE))
        collector.recordGdprData("gdpr_key", mapOf<String, Any>("b" to 2))
        assertTrue(recorded("gdpr_key").single().contains("b=2"))

        Fluyt.rDataCollector.recordAdShown(821)
        assertEquals(mapOf("space" to 821), host.rData.single().second)
        Fluyt.rDataCollector.recordTriggerPV(822, 822)
        val trigger = host.rData.last().second!!
        assertEquals(42, trigger["version"])
        assertEquals(Process.myPid(), trigger["process_id"])
        assertEquals(Fluyt.appCreateTime, trigger["app_create_time"])

        CounterDP.record("counter_key", mapOf<String, Any>("c" to 3))
        assertTrue(host.data.contains("counter_key" to mapOf("c" to 3)))
    }

    @Test
    fun dailyLimitCountsWithinTheDayAndStartsAgainTheNext() {
        Fluyt.withApplicationOnCreate(RuntimeEnvironment.getApplication())
        // OverDailyLimit reads the wall clock, DateUtils reads Robolectric's: bring them together
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        val limit = OverDailyLimit("popup", 2)
        assertFalse(limit.isOverLimit())
        repeat(3) { limit.increase() }
        assertTrue(limit.isOverLimit())
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        assertFalse(limit.isOverLimit())
    }

    @Test
    fun internalSpacesAreRoutedToTheRecorderOthersToTheHost() {
        start()
        Fluyt.armadaManager.createEmbeddedSource(831, 1)
        Fluyt.armadaManager.setInternalSpace(831, true)

        CounterDP.record("counter_in", mapOf<String, Any>(spaceKey to 831))
        CounterDP.record("counter_out", mapOf<String, Any>(spaceKey to 832))
        assertEquals(1, recorded("counter_in").size)
        assertEquals(listOf("counter_out"), host.data.map { it.first }.filter { it.startsWith("counter") })
        assertTrue(recorded("counter_out").isEmpty())

        Fluyt.rDataCollector.recordTriggerPV(831, 831)
        assertTrue(host.rData.isEmpty())
        Fluyt.rDataCollector.recordTriggerPV(832, 832)
        assertEquals(1, host.rData.size)
    }

    @Test
    fun nothingIsRecordedWhenTheHostForbidsUploads() {
        host.canUpload = false
        start()
        ArmadaInitializer.sDataCollect!!.recordInternalData("inner_key", 1)
        assertTrue(recorded("inner_key").isEmpty())
    }

    @Test
    fun hourlyCopyIsKeptInDebugModeWhileItsSwitchIsOn() {
        start()
        Fluyt.assist!!.recordData("release_key", "v")
        assertTrue(recorded("release_key").isEmpty())

        host.debug = true
        start()
        Fluyt.assist!!.recordData("hour_key", "v")
        assertEquals(1, recorded("hour_key").size)
        switches = """{"switches":{"3282":false}}"""
        Fluyt.armadaManager.forceUpdateSwitches()
        await { !Fluyt.armadaManager.isFunctionEnabled(3282, true) }
        Fluyt.assist!!.recordData("hour_key", "v")
        assertEquals(1, recorded("hour_key").size)
        assertEquals(2, host.data.count { it.first == "hour_key" })
    }

    /** The host app's assist: it names the loopback server and keeps what reaches it. */
    inner class HostAssist : IFluytAssist {
        val data = ArrayList<Pair<String, Any>>()
        val rData = ArrayList<Pair<String, Map<String, Any>?>>()
        var debug = false
        var canUpload = true

        override fun getServerRegion() = ""
        override fun getServerUrl() = server.url("").toString().trimEnd('/')
        override fun getDVCServerUrl() = ""
        override fun getCDNServerUrl() = ""
        override fun isPremium() = false
        override fun getToken() = ""
        override fun getAppId() = "app"
        override fun getVersion() = 42
        override fun getChannelCode() = ""
        override fun getRecommendChannelCode() = ""
        override fun getAppLabelRes() = 0
        override fun getInputType(): String? = null
        override fun getEditorPackageName(): String? = null
        override fun getForegroundApp(): String? = null
        override fun debugMode() = debug
        override fun canUploadInfo() = canUpload
        override fun getDefaultSwitches(): IDefaultSwitches? = null
        override fun getUserSwitches(): IUserSwitches? = null
        override fun getBackupMaterialConfigs() = mapOf(802 to "{}")
        override fun getBackupFunctionConfigs() = mapOf<Int, String>()
        override fun getNotificationChannel(): NotificationChannel? = null
        override fun tkOn() = false
        override fun foregroundAppSense() = false
        override fun initializeDP(context: Context) {}
        override fun recordData(key: String, value: String) {
            data.add(key to value)
        }

        override fun recordData(key: String, value: Int) {
            data.add(key to value)
        }

        override fun recordData(key: String, value: Boolean) {
            data.add(key to value)
        }

        override fun recordData(key: String, map: Map<String, Any>) {
            data.add(key to map)
        }

        override fun recordRData(key: String, map: Map<String, Any>?) {
            rData.add(key to map)
        }

        override fun recordFirebase(key: String, map: Map<String, Any>?) {}
        override fun getCertificateFilePath(): String? = null
        override fun getCertificatePassword(): String? = null
        override fun getCertificatePathType(): String? = null
        override fun ignoreSSLCertificate() = false
        override fun getConfigAssist(): IConfigAssist? = null
        override fun optionalUsageEnabled() = false
    }
}
