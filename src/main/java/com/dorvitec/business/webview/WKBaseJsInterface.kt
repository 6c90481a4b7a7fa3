package com.dorvitec.business.webview

import android.content.Context
import android.webkit.JavascriptInterface
import com.dorvitec.business.wwkk
import org.json.JSONException
import org.json.JSONObject

/**
 * The page's bridge to the app's data points.
 */
internal class WKBaseJsInterface(private val context: Context) {

    @JavascriptInterface
    fun record(key: String, json: String) {
        wwkk.dp().record(key, parseJsonToUsageMap(json) ?: emptyMap())
    }

    companion object {
        /** The members of a JSON object, or null when [json] is none. */
        @JvmStatic
        fun parseJsonToUsageMap(json: String): Map<String, Any>? {
            return try {
                val jsonObject = JSONObject(json)
                val map = HashMap<String, Any>()
                for (key in jsonObject.keys()) {
                    map[key] = jsonObject.get(key)
                }
                map
            } catch (e: JSONException) {
                null
            }
        }
    }
}
