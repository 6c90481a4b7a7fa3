/*
 * Holds mutable shared sentinels, -1 for no resource and an empty string, which any caller can
 * reassign.
 */
package com.dorvitec.business.config

object SettingConst {

    var NONE_RES: Int = -1

    var EMPTY_STRING: String = ""

}
