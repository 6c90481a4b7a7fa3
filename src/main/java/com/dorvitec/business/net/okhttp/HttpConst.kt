/*
 * Holds two protocol strings as static Java fields via @JvmField.
 */
package com.dorvitec.business.net.okhttp

import com.yz.fortune.runner.StringFog

object HttpConst {
    @JvmField
    val PROTOCOL_TYPE_HTTP: String = StringFog.decrypt("")
    @JvmField
    val PROTOCOL_TYPE_HTTPS: String = StringFog.decrypt("")
}
