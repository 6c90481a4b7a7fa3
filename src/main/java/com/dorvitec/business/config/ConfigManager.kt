/*
 * Holds an in-memory map of decrypted, URL-decoded values, filled once when the object is first
 * used. Lookups try that map first and fall back to an asset file of the same name.
 */
package com.dorvitec.business.config

import com.dorvitec.business.utils.Utils
import com.yz.fortune.runner.StringFog

import java.net.URLDecoder

object ConfigManager {
    private val config: HashMap<String, String> = hashMapOf()

    init {

        // The key is decrypted here, and the value is URL-decoded using a charset name that is
        // decrypted too.
        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        config[StringFog.decrypt("")]  =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
    }

    fun getConfig(key: String): String? {
        val tmp = config[key]
        return tmp ?: Utils.getFromAssets(key)
    }

    fun isConfigExist(key: String): Boolean {
        return config[key] != null || Utils.isFileExistsAssets(key)
    }

    fun getAllConfig():HashMap<String,String>{
        // Returns the live map rather than a copy, so changes callers make alter later getConfig
        // results. Keys that exist only as assets are not in it.
        return config
    }

}
