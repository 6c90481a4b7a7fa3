package com.gardavio.android.armada.utility

import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * One SSP beacon (type 1 request, 2 fill, 3 impression, 4 click); sendSSP records its fields through the data
 * collector.
 */
class SSPInfo(
    private val type: Int,
    private val id: Int,
    private val space: Int,
    private val ssp: String?,
    private val ctx: String?,
    private val extra1: String?,
    private val extra2: String?
) {
    private var adn = -1
    private var responseTime = -1L

    /** The number of materials asked for or filled. */
    fun setAdn(adn: Int) {
        this.adn = adn
    }

    fun setResponseTime(millis: Long) {
        responseTime = millis
    }

    fun sendSSP() {
        val data = HashMap<String, Any>()
        data["type"] = type
        data["id"] = id
        data["space"] = space
        ssp?.let { data["ssp"] = it }
        ctx?.let { data["ctx"] = it }
        extra1?.let { data["extra1"] = it }
        extra2?.let { data["extra2"] = it }
        if (adn >= 0) {
            data["adn"] = adn
        }
        if (responseTime >= 0) {
            data["response_time"] = responseTime
        }
        ArmadaManager.sDataCollect?.recordData("ssp", data)
    }
}
