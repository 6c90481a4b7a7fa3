/*
 * Opens a store or web link through an intent whose action is decoded at runtime. When the store
 * app named by PACKAGE_NAME_GOOGLE_PLAY can handle the link, the intent prefers that app.
 * startToStoreByPkg builds the URL from a path, the caller's package name with one substring
 * replaced, and fixed decoded pieces. startToStoreByUrl uses the given URL unchanged. Both start
 * the activity through startActivityWithLog.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.safedk.android.utils.Logger
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

object OtherUtils
{

    private var PACKAGE_NAME_GOOGLE_PLAY = StringFog.decrypt("")

    fun startToStoreByPkg(context: Context, pathPkg: String) {
        val packageManager = context.packageManager
        val intent = Intent(StringFog.decrypt(""))
        val url = StringFog.decrypt("") + pathPkg + StringFog.decrypt("") +
                context.packageName.replace(StringFog.decrypt(""), StringFog.decrypt("")) + StringFog.decrypt("")
        // The full URL is logged before the intent is built, so the exact link sent to the store
        // can be checked in the logs.
        wwkk.logs(url)

        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(url)
        if (intent.resolveActivity(packageManager) != null) {
            val list = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            val activityList = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            var hasGooglePlay = false
            // If the store package is among the handlers, the intent is pinned to it so no chooser
            // appears; otherwise the system picks among the handlers.
            for (activityInfo in list) {
                if (activityInfo.activityInfo.packageName == PACKAGE_NAME_GOOGLE_PLAY) {
                    hasGooglePlay = true
                    break
                }
            }
            if (hasGooglePlay) {
                intent.setPackage(PACKAGE_NAME_GOOGLE_PLAY)
            }
            startActivityWithLog(context, intent)
        } else {
            // When nothing resolves, the same data is set again and resolution is retried; if it
            // still fails, nothing is started and no error is raised.
            intent.data = Uri.parse(url)
            if (intent.resolveActivity(packageManager) != null) {
                startActivityWithLog(context, intent)
            }
        }
    }

    // Same flow as startToStoreByPkg, but the caller's URL is used as the intent data with no
    // changes.
    fun startToStoreByUrl(context: Context, urlStr: String) {
        val packageManager = context.packageManager
        val intent = Intent(StringFog.decrypt(""))

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(urlStr)
        if (intent.resolveActivity(packageManager) != null) {
            val list = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            val activityList = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            var hasGooglePlay = false
            for (activityInfo in list) {
                if (activityInfo.activityInfo.packageName == PACKAGE_NAME_GOOGLE_PLAY) {
                    hasGooglePlay = true
                    break
                }
            }
            if (hasGooglePlay) {
                intent.setPackage(PACKAGE_NAME_GOOGLE_PLAY)
            }
            startActivityWithLog(context, intent)
        } else {
            intent.data = Uri.parse(urlStr)
            if (intent.resolveActivity(packageManager) != null) {
                startActivityWithLog(context, intent)
            }
        }
    }

    // Logs the call before starting the activity; a null intent is ignored
    @JvmStatic
    fun startActivityWithLog(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
    
}
