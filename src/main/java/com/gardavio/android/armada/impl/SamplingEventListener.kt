/*
 * Forwards sampling callbacks to sDataCollect as internal data records. The two callbacks build
 * the same three-entry map of sampling id, request threshold and send threshold, and differ only
 * in the event name they pass. Both do nothing while sDataCollect is null.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.sampling.api.ISamplingListener
import com.yz.fortune.runner.StringFog

internal class SamplingEventListener : ISamplingListener {
    override fun onSampleSent(samplingId: String, requestSamplingThreshold: Int, sendSamplingThreshold: Int) {
        if (ArmadaInitializer.sDataCollect != null) {
            val data = hashMapOf<String, Any>()
            data[StringFog.decrypt("")] = samplingId
            data[StringFog.decrypt("")] = requestSamplingThreshold
            data[StringFog.decrypt("")] = sendSamplingThreshold
            ArmadaInitializer.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }
    }

    override fun onSampleDiscard(samplingId: String, requestSamplingThreshold: Int, sendSamplingThreshold: Int) {
        if (ArmadaInitializer.sDataCollect != null) {
            val data = hashMapOf<String, Any>()
            data[StringFog.decrypt("")] = samplingId
            data[StringFog.decrypt("")] = requestSamplingThreshold
            data[StringFog.decrypt("")] = sendSamplingThreshold
            ArmadaInitializer.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }
    }
}
