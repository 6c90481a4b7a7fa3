package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IMaterialSettings

/**
 * Once started (the host allows optional usage data), records each creative a loader caches, once per creative
 * and day, so that the creatives served can be told apart.
 */
class CorpseCollector(private val settings: IMaterialSettings, private val dataCollector: IArmadaDataCollector) {
    private var started = false
    private val seen = HashSet<String>()

    fun start() {
        started = true
    }

    @Synchronized
    fun collect(space: Int, key: String, corpseId: String, tag: String?, requestTime: Long) {
        val day = requestTime / 86_400_000L
        if (!started || !seen.add("$day/$space/$key/$corpseId")) {
            return
        }
        val data = HashMap<String, Any>()
        data["space"] = space
        data["type"] = key
        data["id"] = corpseId
        data["placement"] = tag ?: ""
        data["request_time"] = requestTime
        data["config_time"] = settings.getMaterialConfigConfigTimestamp(space)
        dataCollector.recordData("armada_corpse", data)
    }
}
