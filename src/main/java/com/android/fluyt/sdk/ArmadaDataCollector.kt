/*
 * Adapts the armada data-collection interface onto three sinks: the recordData overloads forward
 * to the host-provided IFluytAssist, the recordInternalData overloads go to the SDK's own
 * FluytDataCollector, and the event-keyed and GDPR variants write straight to DPRecorder. The
 * class holds no state beyond the two injected collaborators.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.cloud.us.core.DPRecorder
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.yz.fortune.runner.StringFog

class ArmadaDataCollector(
    private val mFluytAssist: IFluytAssist,
    private val mFluytDataCollector: FluytDataCollector
) : IArmadaDataCollector {

    override fun recordData(key: String, value: String) {
        mFluytAssist.recordData(key, value)
    }

    override fun recordData(key: String, value: Int) {
        mFluytAssist.recordData(key, value)
    }

    override fun recordData(key: String, value: Boolean) {
        mFluytAssist.recordData(key, value)
    }

    override fun recordData(key: String, data: Map<String, Any>) {
        mFluytAssist.recordData(key, data)
    }

    /**
     * Any exception thrown by DPRecorder is caught and dropped, so a failed recording never
     * reaches the caller.
     */
    override fun recordData(key: String, event: String, data: Map<String, Any>) {
        try {
            DPRecorder.record(key, event, data)
        } catch (e: Exception) {
        }
    }

    override fun recordInternalData(key: String, value: String) {
        mFluytDataCollector.record(key, value)
    }

    override fun recordInternalData(key: String, value: Int) {
        mFluytDataCollector.record(key, value)
    }

    override fun recordInternalData(key: String, value: Boolean) {
        mFluytDataCollector.record(key, value)
    }

    /**
     * HashMap(data) makes a shallow copy, so the collector gets its own map instance rather than
     * the caller's map.
     */
    override fun recordInternalData(key: String, data: Map<String, Any>) {
        mFluytDataCollector.record(key, HashMap(data))
    }

    override fun recordGdprData(key: String, data: Map<String, Any>) {
        try {
            // The event name is a decrypted prefix followed by key, recorded under a decrypted
            // fixed key; exceptions are dropped as above.
            DPRecorder.record(StringFog.decrypt(""), StringFog.decrypt("") + key, data)
        } catch (e: Exception) {
        }
    }
}
