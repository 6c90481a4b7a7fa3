package com.gardavio.android.armada.utility.testing

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.api.TestAutoCacheConfig

/**
 * The test build's material configs (the ITestArmadaConfig that IArmada hands out): once a group is added,
 * armada is in test mode and the spaces load the groups given here.
 */
object LoadConfigParser : ITestArmadaConfig {
    private val groups = HashMap<Int, MutableList<Group>>()
    private val autoCacheSpaces = HashSet<Int>()
    private val autoCacheConfigs = HashMap<Int, TestAutoCacheConfig>()
    private val defaultPlacements = HashMap<String, String>()
    private val serialSpaces = HashSet<Int>()

    /** One slot: its loader types and weights, and addGroup's flags in the order MaterialSlot takes them. */
    class Group(
        private val ids: Array<out String?>,
        private val weights: DoubleArray,
        private val count: Int,
        private val homogeneous: Boolean,
        private val autoIgnore: Boolean,
        private val supportBidding: Boolean
    ) {
        fun slotNames(): List<String> = ids.map { it.orEmpty() }

        fun weights(): DoubleArray = weights

        fun count(): Int = count

        fun inPriorityOrder(): Boolean = homogeneous

        fun autoReload(): Boolean = autoIgnore

        fun isBackup(): Boolean = supportBidding
    }

    @Synchronized
    fun isTestMode(): Boolean = groups.isNotEmpty()

    @Synchronized
    fun loadAll(space: Int): List<Group>? = groups[space]?.toList()

    /** The default placement set for a loader type. */
    @Synchronized
    fun defaultPlacementOf(typeName: String): String? = defaultPlacements[typeName]

    @Synchronized
    fun autoCacheEnabled(): Boolean = autoCacheSpaces.isNotEmpty()

    @Synchronized
    fun testConfigs(): Map<Int, TestAutoCacheConfig> = HashMap(autoCacheConfigs)

    @Synchronized
    fun isPrl(space: Int): Boolean = serialSpaces.contains(space)

    @Synchronized
    override fun enableAutoCache(space: Int, enable: Boolean) {
        if (enable) autoCacheSpaces.add(space) else autoCacheSpaces.remove(space)
    }

    @Synchronized
    override fun setAutoCacheConfig(space: Int, config: TestAutoCacheConfig) {
        autoCacheConfigs[space] = config
    }

    @Synchronized
    override fun setDefaultPlacement(typeName: String, placement: String) {
        defaultPlacements[typeName] = placement
    }

    @Synchronized
    override fun addGroup(
        space: Int, ids: Array<out String?>, weights: DoubleArray, expectCount: Int,
        homogeneous: Boolean, autoIgnore: Boolean, supportBidding: Boolean
    ) {
        groups.getOrPut(space) { ArrayList() }.add(Group(ids, weights, expectCount, homogeneous, autoIgnore, supportBidding))
    }

    @Synchronized
    override fun setSerialLoad(space: Int, enable: Boolean) {
        if (enable) serialSpaces.add(space) else serialSpaces.remove(space)
    }

    // Image preload, click regions, head bidding and config skipping have no switch in armada to set.
    override fun enableImagePreload(space: Int, enable: Boolean) {}

    override fun supportMultiClickRegion() {}

    override fun supportMultiClickRegion(elements: List<MaterialViewElement>) {}

    override fun enableHeadBidding(enable: Boolean) {}

    override fun skipConfigUpdating(once: Boolean) {}
}
