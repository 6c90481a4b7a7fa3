/*
 * Routes counter data-point events: when the properties carry a space id that Fluyt.armadaManager
 * marks as internal, the event goes to the SDK's FluytDataCollector, otherwise to the host's
 * IFluytAssist.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.counter_dp.api.ICounterDPAssist
import com.yz.fortune.runner.StringFog

class CounterDPAssist(
    private val mFluytAssist: IFluytAssist,
    private val mFluytDataCollector: FluytDataCollector
) : ICounterDPAssist {

    override fun recordDP(event: String, properties: MutableMap<String, Any>) {
        if (properties.containsKey(StringFog.decrypt(""))) {
            // The cast requires an Int value; any other type throws ClassCastException to the
            // caller.
            val spaceId = properties.get(StringFog.decrypt("")) as Int
            if (Fluyt.armadaManager.isInternalSpace(spaceId)) {
                // 内部空间，交给内部收集器记录
                mFluytDataCollector.record(event, properties)
                return
            }
        }
        // 普通转移
        mFluytAssist.recordData(event, properties)
    }
}
