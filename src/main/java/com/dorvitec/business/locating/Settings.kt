/*
 * Stores the server region code as an int in a private SharedPreferences file and reads it back,
 * returning the caller's default when no value is stored.
 */
package com.dorvitec.business.locating

import android.content.Context
import android.content.SharedPreferences

import com.yz.fortune.runner.StringFog

object Settings {
    private val SETTINGS_FILE_NAME: String = StringFog.decrypt("")
    private val ACTIVATE_SERVER_REGION: String = StringFog.decrypt("")

    @JvmStatic
    fun setServerRegion(context: Context, serverRegion: Int) {
        // commit writes synchronously; its boolean result is ignored.
        getSharedPref(context).edit().putInt(ACTIVATE_SERVER_REGION, serverRegion).commit()
    }

    @JvmStatic
    fun getServerRegion(context: Context, default: Int): Int {
        return getSharedPref(context)
            .getInt(ACTIVATE_SERVER_REGION, default)
    }

    private fun getSharedPref(context: Context): SharedPreferences {
        return context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE)
    }
}
