/*
 * Routes events by space: an event whose extraData holds an internal space id goes only to
 * mFluytDataCollector, and every other event goes to mFluytAssist.recordRData.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.r_dp.IRDPAssist
import com.yz.fortune.runner.StringFog

class RDPAssist(private val mFluytAssist: IFluytAssist, private val mFluytDataCollector: FluytDataCollector) : IRDPAssist {
    override fun recordForRDP(event: String, extraData: Map<String, Any>) {
        if (extraData.containsKey(StringFog.decrypt(""))) {
            val spaceId = extraData[StringFog.decrypt("")] as Int
            if (Fluyt.getArmadaManager().isInternalSpace(spaceId)) {
                mFluytDataCollector.recordForR(event, HashMap(extraData))
                return
            } else {
                // The same map object is passed on, so any entries appendRExtras puts into it
                // reach recordRData below.
                Fluyt.appendRExtras(extraData as MutableMap<String, Any>)
            }
        }
        mFluytAssist.recordRData(event, extraData)
    }
}
