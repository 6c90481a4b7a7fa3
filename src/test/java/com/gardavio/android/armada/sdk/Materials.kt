package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** Starts armada as a host does, with a loopback server that answers `/material?space=N` with the space's config. */
class Materials(private val server: MockWebServer, private val configs: Map<Int, String>) {
    val manager: ArmadaManager = ArmadaManager.instance

    init {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val space = request.requestUrl.queryParameter("space")?.toIntOrNull()
                val config = configs[space].takeIf { request.requestUrl.encodedPath() == "/material" }
                return config?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        })
        TestHost.start(server.url("").toString().trimEnd('/'))
    }

    /** Requests the space's materials: true when the request finished, false when it failed. */
    fun request(space: Int): Boolean {
        var result: Boolean? = null
        manager.requestMaterial(space, object : LoadMaterialCallBack {
            override fun onFinished() {
                result = true
            }

            override fun onFailed() {
                result = false
            }
        })
        TestHost.await { result != null }
        return result!!
    }

    companion object {
        /** A config of primary and backup slots, each slot a comma-separated list of "type" or "type:placement". */
        fun config(primary: List<String>, backup: List<String> = emptyList(), count: Int = 1): String {
            fun groups(slots: List<String>) = slots.joinToString(",", "[", "]") { slot ->
                slot.split(",").joinToString(",", """{"enabled":true,"elements":[""", "]}") {
                    val parts = it.split(":")
                    """{"type":"${parts[0]}","placement":"${parts.getOrElse(1) { "" }}"}"""
                }
            }
            return """{"count":$count,"primary":${groups(primary)},"secondary":${groups(backup)}}"""
        }
    }
}
