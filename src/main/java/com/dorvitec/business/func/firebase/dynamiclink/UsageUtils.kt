/*
 * Holds shared parameter names for link usage events and a helper that wraps one key and value in
 * a new map.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import com.yz.fortune.runner.StringFog

object UsageUtils {

    val FAIL_REASON = StringFog.decrypt("")
    val PAGE = StringFog.decrypt("")

    fun getUsageMap(key: String, value: Any): Map<String, Any> {
        val map = java.util.HashMap<String, Any>()
        map[key] = value
        return map
    }
}
