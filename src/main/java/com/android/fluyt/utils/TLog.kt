/*
 * Info-level logging wrapper whose debug flag is always false.
 */
package com.android.fluyt.utils

import android.util.Log

public object TLog {
  private val DBG = false

  @get:JvmName("getDBG")
  val isDBG: Boolean
    get() = DBG

  public fun i(tag: String, msg: String) {
    Log.i(tag, msg)
  }

}
