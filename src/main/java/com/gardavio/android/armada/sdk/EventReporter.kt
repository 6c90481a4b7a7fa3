package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.MaterialRequestType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Reports the fetches of materials and runs the auto cache of the spaces: a space whose auto cache is started, whose
 * config lets it cache and which is not paused loads its cache once each time it comes to that state.
 */
class EventReporter {
    val cacheCounter = DailyCacheCounter()
    private val cacheStates = ConcurrentHashMap<Int, Boolean>()

    fun dispatch(context: Context, space: Int, config: ConfigWrapper, paused: Boolean) {
        val caching = ArmadaManager.instance.findAdsSource(space)?.autoCache == true && config.cacheable && !paused
        if (cacheStates.put(space, caching) != true && caching) {
            ArmadaManager.instance.triggerAutoCache(context, space)
        }
    }

    fun reportFetch(context: Context, space: Int) {
        val data = HashMap<String, Any>()
        data["space"] = space
        data["has_cache"] = ArmadaManager.instance.findAdsSource(space)?.hasReadySlot() ?: false
        data["package"] = context.packageName
        ArmadaManager.sDataCollect?.recordData("armada_fetch", data)
    }

    /** Loads the space's cache, unless a request of the space is loading, and counts it for the day. */
    fun loadCache(context: Context, space: Int, timestamp: Long) {
        val source = ArmadaManager.instance.findAdsSource(space) ?: return
        cacheCounter.incrementCount(space)
        val session = MaterialLoadSession(space)
        session.requestType = MaterialRequestType.AT
        source.bindRequest(context, session)
        val data = HashMap<String, Any>()
        data["space"] = space
        data["sent_time"] = timestamp
        data["daily_count"] = cacheCounter.getCount(space)
        ArmadaManager.sDataCollect?.recordData("armada_auto_cache", data)
    }

    /** Keeps the space's cache filled: its auto cache (re)starts. */
    fun saveCache(context: Context, space: Int, timestamp: Long) {
        ArmadaManager.instance.startAutoCache(space)
    }

    fun clearCache(context: Context, space: Int) {
        ArmadaManager.instance.findAdsSource(space)?.releaseCache()
    }

    companion object {
        @JvmField
        val instance = AtomicReference(EventReporter())

        @JvmStatic
        fun getInstance(): EventReporter = instance.get()

        @JvmStatic
        fun dispatcher(): EventReporter = instance.get()
    }
}
