/*
 * Callback interface that is handed a KratCrashInfo when a crash is detected.
 */
package com.dorvitec.business.exception

interface IKratCrashListener {
    fun onCrashDetected(info: KratCrashInfo)
}
