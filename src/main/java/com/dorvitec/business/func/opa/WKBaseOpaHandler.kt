/*
 * Passes the Activity and its Intent to OpaHelper and returns OpaHelper's Boolean result as it is.
 */
package com.dorvitec.business.func.opa

import android.app.Activity
import android.content.Intent
import com.cloud.opa.OpaHelper

/**
 * 处理 OPA 通知打开页面的 Intent
 */
object WKBaseOpaHandler {
    fun processIntent(activity: Activity, intent: Intent): Boolean = OpaHelper.processIntent(activity, intent)
}
