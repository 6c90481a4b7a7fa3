/*
 * Forwards every Metis statistic record to ArmadaInitializer's data collector, dropping it while
 * none is set.
 */
package com.gardavio.android.armada.impl

import com.gardavio.metis.AbsMetisAssist

class MetisStatisticsAssist : AbsMetisAssist() {
    override fun onStatisticRecord(category: String, type: String, args: MutableMap<String, Any?>) {
        ArmadaInitializer.sDataCollect?.recordData(category, type, args)
    }
}
