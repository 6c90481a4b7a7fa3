package com.gardavio.android.armada.impl

import android.content.Context
import com.gardavio.android.armada.api.IMaterialLoaderType
import org.json.JSONObject

/**
 * An ad network: the loader type of each of its material kinds (null when it has none) and its start.
 */
interface IPlatform {
    val platformName: String
    val embeddedType: IMaterialLoaderType?
    val stripType: IMaterialLoaderType?
    val specialStripType: IMaterialLoaderType?
    val popupType: IMaterialLoaderType?
    val incentiveType: IMaterialLoaderType?
    val notificationType: IMaterialLoaderType?

    /** True when the host's config item of the platform lets it start. */
    fun checkInitConfig(context: Context, config: JSONObject): Boolean

    fun initialize(context: Context)
}
