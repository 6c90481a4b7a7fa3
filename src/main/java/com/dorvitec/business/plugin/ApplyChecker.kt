/*
 * Checks that a plugin is applied and that its version code is at least REQUEST_VERSION_CODE,
 * throwing a RuntimeException otherwise, and logs the same three values at info level. The applied
 * test comes first, so a missing plugin is reported before any version mismatch; as shown,
 * isApplied() returns false, so check() throws at that first test.
 */
package com.dorvitec.business.plugin

import android.util.Log

import com.yz.fortune.runner.StringFog

object ApplyChecker 
{
    private val REQUEST_VERSION_CODE = 3
    private val REQUEST_VERSION_NAME = StringFog.decrypt("")

    private fun isApplied() = false
    private fun versionCode() = 0
    private fun versionName() = StringFog.decrypt("")

    @Throws(Throwable::class)
    fun check()
    {
        if (!isApplied()) {
            throw RuntimeException(StringFog.decrypt(""))
        }
        val appliedVersion = versionCode()
        // Version codes are compared as integers, for example 0 against 3 fails; the version names
        // only go into the message.
        if (appliedVersion < REQUEST_VERSION_CODE) {
            throw RuntimeException(StringFog.decrypt("") + versionName() + StringFog.decrypt("") + REQUEST_VERSION_NAME)
        }
    }
    
    fun info() 
    {
        val tag = StringFog.decrypt("")
        val message = StringFog.decrypt("") + StringFog.decrypt("") + isApplied() +
                StringFog.decrypt("") + StringFog.decrypt("") + versionCode() +
                StringFog.decrypt("") + StringFog.decrypt("") + versionName()
        Log.i(tag, message)
    }
}
