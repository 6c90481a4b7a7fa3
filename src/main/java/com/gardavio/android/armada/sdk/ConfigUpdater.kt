package com.gardavio.android.armada.sdk

import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.MaterialConfig
import com.gardavio.android.armada.sdk.function.FunctionConfigUpdater
import com.gardavio.android.armada.utility.SearchIdUtils
import com.gardavio.android.armada.utility.testing.LoadConfigParser
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Fetches a space's material config (`{"version": ts, ...}`) from `{serverUrl}/material?space=N` and hands it to its
 * MaterialLoader: updateConfig stores a new config, loadAsync goes on with the stored one, reportError tells a failure.
 * A new config also refreshes the space's function config.
 */
class ConfigUpdater(private val loader: MaterialLoader, private val functionConfigUpdater: FunctionConfigUpdater?) {

    /** A test build's configs replace the server's. */
    fun isRunning(): Boolean = LoadConfigParser.isTestMode()

    fun materialSettings(): IMaterialSettings? = ArmadaManager.sSettings

    /** The material count of the stored config, 0 when there is none. */
    fun configVersion(space: Int): Int {
        val content = materialSettings()?.getMaterialConfig(space)
        if (TextUtils.isEmpty(content)) {
            return 0
        }
        return try {
            Gson().fromJson(content, MaterialConfig::class.java)?.count() ?: 0
        } catch (e: RuntimeException) {
            0
        }
    }

    fun startUpdate() {
        val space = loader.config.placementId
        val url = HttpUrl.parse(ArmadaManager.sUtility?.serverUrl + "/material")
        if (url == null) {
            loader.reportError(FETCH_FAILED)
            return
        }
        val builder = Request.Builder().url(url.newBuilder().addQueryParameter("space", space.toString()).build())
        ArmadaManager.sUtility?.token?.takeIf { it.isNotEmpty() }?.let { builder.header("Authorization", it) }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                loader.reportError(FETCH_FAILED)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { if (it.isSuccessful) it.body()?.string() ?: "" else null }
                when {
                    body == null -> loader.reportError(FETCH_FAILED)
                    body.isEmpty() || body == materialSettings()?.getMaterialConfig(space) -> loader.loadAsync()
                    SearchIdUtils.checkConfig(body) != 0 -> loader.reportError(SearchIdUtils.checkConfig(body))
                    else -> {
                        materialSettings()?.setMaterialConfigVersionTimestamp(space, JSONObject(body).optLong("version"))
                        loader.updateConfig(body)
                        functionConfigUpdater?.updateConfig(space)
                    }
                }
            }
        })
    }

    companion object {
        /** The config error code of a fetch that failed (no server, no answer, or an HTTP error). */
        const val FETCH_FAILED = 8005

        private val client by lazy { OkHttpClient() }
    }
}
