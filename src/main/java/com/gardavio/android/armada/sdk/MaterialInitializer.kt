/*
 * Decides which material loader platforms to initialize for a placement by reading its JSON
 * material configuration from ArmadaManager.sSettings. The config is either used as stored or
 * unwrapped from a string by CoreHelper.get; both forms yield two arrays whose nested key lists
 * name the loader types in use. Each passed IMaterialLoaderType whose typeName appears among those
 * names has its platform initialized. A config that is absent, or that fails to parse with
 * JSONException or NullPointerException, initializes nothing, because all parsing finishes before
 * any platform starts.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.resource.ui.core.CoreHelper
import com.yz.fortune.runner.StringFog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 初始化Loader引擎
 */
internal object MaterialInitializer {

    /**
     * 根据素材配置初始化用到的Loader引擎
     */
    fun preloadMaterials(context: Context, loader: MaterialLoader, loaderTypes: Set<IMaterialLoaderType>) {
        val placementId = loader.config.placementId
        val settings = ArmadaManager.sSettings
        // With no settings both configs stay null and the method does nothing.
        var config = settings?.getMaterialConfig(placementId)
        val backupConfig = settings?.getBackupMaterialConfig(placementId)

        // The backup config is used only when the primary one is null or empty.
        if (config.isNullOrEmpty()) {
            config = backupConfig
        }

        if (!config.isNullOrEmpty()) {
            try {
                val jObj = JSONObject(config)

                var loaderArray: JSONArray
                var configArray: JSONArray
                // When this flag is false or absent, the arrays are read directly from the stored
                // object.
                if (!jObj.optBoolean(StringFog.decrypt(""), false)) {
                    loaderArray = jObj.getJSONArray(StringFog.decrypt(""))
                    configArray = jObj.getJSONArray(StringFog.decrypt(""))
                } else {
                    val wrapped = jObj.getString(StringFog.decrypt(""))
                    var cfg: String? = null
                    try {
                        // An exception from CoreHelper.get is printed and handled like a null
                        // result.
                        cfg = CoreHelper.get(wrapped)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (cfg == null) {
                        // An empty string makes JSONObject throw JSONException, caught below, so a
                        // failed unwrap initializes nothing.
                        cfg = ""
                    }
                    val cfgObj = JSONObject(cfg)
                    loaderArray = cfgObj.getJSONArray(StringFog.decrypt(""))
                    configArray = cfgObj.getJSONArray(StringFog.decrypt(""))
                }

                // parse and re-organize the material loader usings here
                val usings = mutableSetOf<String>()
                // Names from both arrays go into one set, so a name listed in several places
                // counts once.
                run {
                    val loaderCount = loaderArray.length()
                    for (i in 0 until loaderCount) {
                        val loaderObj = loaderArray.getJSONObject(i)
                        val loaderKeys = loaderObj.getJSONArray(StringFog.decrypt(""))
                        val keyCount = loaderKeys.length()
                        for (j in 0 until keyCount) {
                            val key = loaderKeys.getJSONObject(j)
                            usings.add(key.getString(StringFog.decrypt("")))
                        }
                    }
                }
                run {
                    val configCount = configArray.length()
                    for (i in 0 until configCount) {
                        val cfgObj = configArray.getJSONObject(i)
                        val configKeys = cfgObj.getJSONArray(StringFog.decrypt(""))
                        val keyCount = configKeys.length()
                        for (j in 0 until keyCount) {
                            val key = configKeys.getJSONObject(j)
                            usings.add(key.getString(StringFog.decrypt("")))
                        }
                    }
                }

                // Example: with names {a, b} and types named a and c, only a's platform is
                // initialized.
                for (loaderType in loaderTypes) {
                    if (usings.contains(loaderType.typeName)) {
                        initializePlatform(context, loaderType)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 初始化指定类型的Loader引擎
     */
    fun initializePlatform(context: Context, type: IMaterialLoaderType) {
        // Runs the platform's initialize with no config check, so callers can start a single type
        // directly.
        type.platform.initialize(context)
    }
}
