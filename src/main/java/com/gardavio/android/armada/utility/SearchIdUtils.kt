package com.gardavio.android.armada.utility

import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Checks a stored material config and makes the search id of each request of a space.
 */
object SearchIdUtils {
    /** The config error code of a stored config that is no JSON object. */
    const val CONFIG_UNREADABLE = 8002

    internal val searchIds = ConcurrentHashMap<Int, String>()

    /** 0 when the config reads as a JSON object, else CONFIG_UNREADABLE. */
    fun checkConfig(config: String): Int {
        return try {
            JSONObject(config)
            0
        } catch (e: JSONException) {
            CONFIG_UNREADABLE
        }
    }

    /** A new search id for the space; it stays the space's current one until the next. */
    fun searchId(space: Int): String {
        val id = UUID.randomUUID().toString()
        searchIds[space] = id
        return id
    }
}
