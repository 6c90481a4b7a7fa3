/*
 * Sends named events to Firebase Analytics through one shared collector. getInstance builds it
 * once under a lock and keeps the Context from the first call. record copies map entries into a
 * Bundle as strings, cleans the event name with processFirebaseKey, and logs the event, also
 * writing to Logcat in debug mode.
 */
package com.dorvitec.business.func.firebase

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class FBUsageCollector private constructor(context: Context) {
    private var mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun record(key: String, map: Map<String, Any?>) {
        val bundle = Bundle()
        for ((k, v) in map) {
            // Entries with an empty key or a null value are dropped; every other value becomes its
            // toString() text.
            if (!TextUtils.isEmpty(k) && v != null) {
                bundle.putString(k, v.toString())
            }
        }
        mFirebaseAnalytics.logEvent(processFirebaseKey(key), bundle)
        if (wwkk.isDebug()) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + key + " " + map)
        }
    }

    companion object {

        @Volatile
        private var sIns: FBUsageCollector? = null

        fun getInstance(context: Context): FBUsageCollector =
            sIns ?: synchronized(this) {
                sIns ?: FBUsageCollector(context).also { sIns = it }
            }
    }

    private fun processFirebaseKey(key: String): String {
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        var result = key
        if (result.startsWith(StringFog.decrypt(""))) {
            result = result.substring(1)
        }
        // For example, a 50-character name keeps only its first 40 characters before the replace
        // step runs.
        if (result.length > 40) {
            result = result.substring(0, 40)
        }
        result = result.replace(StringFog.decrypt(""), StringFog.decrypt(""), false)
        return result
    }
}
