/*
 * Fulfils ITestArmadaConfig with bodies that do nothing. Auto-cache, grouping, bidding, preload
 * and click-region test settings are accepted and dropped without touching any state.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.api.TestAutoCacheConfig

internal class EmptyTestArmadaConfig : ITestArmadaConfig {
    override fun enableAutoCache(adspaceId: Int, enable: Boolean) {}

    override fun setAutoCacheConfig(adspaceId: Int, config: TestAutoCacheConfig) {}

    override fun setDefaultPlacement(adspaceId: String, placement: String) {}

    /**
     * Nothing is stored or checked: ids and weights are not compared, and expectCount and the
     * flags have no effect.
     */
    override fun addGroup(adspaceId: Int, ids: Array<out String?>, weights: DoubleArray, expectCount: Int, homogeneous: Boolean, autoIgnore: Boolean, supportBidding: Boolean) {}

    override fun setSerialLoad(adspaceId: Int, enable: Boolean) {}

    override fun enableImagePreload(adspaceId: Int, enable: Boolean) {}

    override fun supportMultiClickRegion() {}

    override fun supportMultiClickRegion(elements: MutableList<MaterialViewElement>) {}

    override fun enableHeadBidding(enable: Boolean) {}

    override fun skipConfigUpdating(once: Boolean) {}
}
