package com.gardavio.android.armada.sdk.function

import android.text.TextUtils
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Keeps the spaces' function configs: the server's one stored in the settings, else the host's backup.
 */
class FunctionConfigUpdater(private val settings: IMaterialSettings) {
    private val client by lazy { OkHttpClient() }

    fun currentConfig(space: Int): IFunctionConfig {
        val config = settings.getFunctionConfig(space)
        return FunctionConfig(if (TextUtils.isEmpty(config)) settings.getBackupFunctionConfig(space) else config)
    }

    /** Starts fetching the space's config (`{"version": ts, ...}`) from the server and gives the current one. */
    fun updateConfig(space: Int): IFunctionConfig {
        val url = HttpUrl.parse(ArmadaManager.sUtility?.serverUrl + "/function")?.newBuilder()
            ?.addQueryParameter("space", space.toString())?.build()
        url?.let {
            client.newCall(Request.Builder().url(it).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}

                override fun onResponse(call: Call, response: Response) {
                    val body = response.use { r -> if (r.isSuccessful) r.body()?.string() else null } ?: return
                    val version = try {
                        JSONObject(body).optLong("version")
                    } catch (e: Exception) {
                        return
                    }
                    settings.setFunctionConfigVersionTimestamp(space, version)
                    settings.setFunctionConfig(space, body)
                }
            })
        }
        return currentConfig(space)
    }
}
