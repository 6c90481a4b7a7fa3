package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.utility.TimeUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Follows the cache of each space: when each loader type and placement last cached a material, and whether a cache
 * the space had has run out by the time the host asks for it.
 */
class CacheStateRecorder private constructor() {

    enum class CacheStatus(val cacheStatus: Int) {
        CACHE_STATUS_NONE(1),
        CACHE_STATUS_FAIL_NO_FILL(2),
        CACHE_STATUS_NO_CONFIG(3),
        CACHE_STATUS_FAIL_NO_REQUEST(4)
    }

    /** A cacheStatus of 0 means the space's status is not known yet. */
    class Status {
        var cacheStatus = 0
        var cached = false
        val cacheTimes = ConcurrentHashMap<String, Long>()
    }

    private val states = ConcurrentHashMap<Int, Status>()

    fun getStatus(space: Int): Status = states.getOrPut(space) { Status() }

    fun markCached(space: Int, typeName: String, placement: String) {
        val status = getStatus(space)
        status.cached = true
        status.cacheTimes["$typeName/$placement"] = TimeUtil.now()
    }

    /** The host asks for the space's cache: a cache that has run out since it was made is NONE. */
    fun record(space: Int) {
        val status = getStatus(space)
        val hasCache = ArmadaManager.instance.findAdsSource(space)?.hasReadySlot() ?: false
        status.cacheStatus = if (status.cached && !hasCache) CacheStatus.CACHE_STATUS_NONE.cacheStatus else 0
    }

    fun getCacheTime(space: Int, typeName: String, placement: String): Long =
        getStatus(space).cacheTimes["$typeName/$placement"] ?: 0L

    companion object {
        @JvmStatic
        val instance = CacheStateRecorder()
    }
}
