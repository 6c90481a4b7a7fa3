/*
 * Routes a deep-link Uri to an activity. The path without its first character is the link key, and
 * each query parameter goes both into the launch intent's extras and into a map. The listener set
 * on DynamicLinkManagerImpl.sInstance gets the key and map before the registered LinkData list is
 * searched for an entry whose nickName equals the key. A match starts its targetClass and records
 * DL_OPEN_SUCCESS; an empty path, no match or a failed start opens the app's launch activity
 * instead.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.safedk.android.utils.Logger
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class DeepLinkHandler {

    fun handleDeepLink(context: Context, uri: Uri) {
        val path = uri.path

        if (path.isNullOrEmpty()) {
            launchMain(context)
            return
        }
        // For example, the path /promo gives the key promo.
        val key = path.substring(1, path.length)
        val intent = Intent()
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val extras = java.util.HashMap<String, String>()
        try {
            for (key in uri.queryParameterNames) {
                val value = uri.getQueryParameter(key)
                // A parameter with no value is stored as an empty string in the map, while the
                // intent extra gets null.
                extras[key] = value ?: ""
                intent.putExtra(key, value)
            }
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        } //不支持
        DynamicLinkManagerImpl.sInstance?.onLinkReceiveListener?.onLinkReceived(key, extras)
        val linkDataList = DynamicLinkManagerImpl.sInstance?.linkDataList
        if (linkDataList != null) {
            for (data in linkDataList) {
                val k = data.nickName
                if (key == k) {
                    val targetClass = data.targetClass
                    if (targetClass != null) {
                        intent.setClass(context, targetClass)
                    }
                    if (wwkk.isDebug()) {
                        wwkk.log(TAG, StringFog.decrypt("") + data.targetClass)
                    }
                    try {
                        startActivitySafely(context, intent)
                        wwkk.dp().record(DPConst.DL_OPEN_SUCCESS,
                            getUsageMap(UsageUtils.PAGE, key).toMutableMap())
                        return
                    } catch (e: Exception) {
                        wwkk.dp().record(DPConst.DL_OPEN_FAILED,
                            getUsageMap(UsageUtils.FAIL_REASON, StringFog.decrypt("")).toMutableMap())
                        e.printStackTrace()
                    }
                }
            }
        }
        launchMain(context)
    }

    private fun launchMain(context: Context) {
        try {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            wwkk.dp().record(DPConst.DL_OPEN_SUCCESS,
                getUsageMap(UsageUtils.PAGE, StringFog.decrypt("")).toMutableMap())
            startActivitySafely(context, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getUsageMap(key: String, value: Any): Map<String, Any> {
        val map = java.util.HashMap<String, Any>()
        map[key] = value
        return map
    }

    companion object {

        val TAG = DeepLinkHandler::class.java.simpleName

        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent, such as when the package has no launch activity, is ignored without
            // error.
            if (intent == null) return
            context.startActivity(intent)
        }
    }
}
