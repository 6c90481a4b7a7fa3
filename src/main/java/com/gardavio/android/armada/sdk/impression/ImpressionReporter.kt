/*
 * Turns an ImpressionItem into a flat key/value map and records it through
 * ArmadaManager.sDataCollect. report adds the displayed flag and the elapsed display time to the
 * fields gathered by fillReportFields, then hands the map over. Nothing is recorded while
 * sDataCollect is null.
 */
package com.gardavio.android.armada.sdk.impression

import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog

/**
 * Report impressions with [ArmadaManager.sDataCollect].
 */
object ImpressionReporter {

    /**
     * Report [impression] data together with [isDisplayed]; a displayed impression also reports the time since its start.
     */
    fun report(impression: ImpressionItem, isDisplayed: Boolean) {
        // Values are non-null Any, so optional item fields are added only when present.
        val fields: MutableMap<String, Any> = HashMap()
        fillReportFields(fields, impression)
        fields[StringFog.decrypt("")] = isDisplayed
        if (isDisplayed) {
            // Elapsed time since the impression's start, e.g. startTime 1000 and now 4500 give
            // 3500; it is measured with TimeUtil, unlike the wall-clock timestamp in
            // fillReportFields.
            fields[StringFog.decrypt("")] = TimeUtil.now() - impression.startTime
        }

        ArmadaManager.sDataCollect?.recordInternalData(
            StringFog.decrypt(""), fields
        )
    }

    /**
     * Fill [fields] with select [impression] info.
     */
    private fun fillReportFields(fields: MutableMap<String, Any>, impression: ImpressionItem) {
        // Impression fields
        fields[StringFog.decrypt("")] = impression.id
        fields[StringFog.decrypt("")] = impression.name
        fields[StringFog.decrypt("")] = impression.type
        fields[StringFog.decrypt("")] = impression.source
        fields[StringFog.decrypt("")] = impression.network
        fields[StringFog.decrypt("")] = impression.placement
        fields[StringFog.decrypt("")] = impression.format
        fields[StringFog.decrypt("")] = impression.price
        fields[StringFog.decrypt("")] = impression.currency
        fields[StringFog.decrypt("")] = impression.count
        fields[StringFog.decrypt("")] = impression.startTime
        // The report's creation time comes from System.currentTimeMillis, not TimeUtil.
        fields[StringFog.decrypt("")] = System.currentTimeMillis()
        // Null extras are skipped, so their key is left absent instead of storing null.
        impression.extra1?.let { fields[StringFog.decrypt("")] = it }
        fields[StringFog.decrypt("")] = impression.value1
        fields[StringFog.decrypt("")] = impression.value2
        impression.extra2?.let { fields[StringFog.decrypt("")] = it }
        // Additional fields
        fields[StringFog.decrypt("")] = impression.primary.key
        fields[StringFog.decrypt("")] = impression.primary.value
        fields[StringFog.decrypt("")] = impression.secondary.key
        fields[StringFog.decrypt("")] = impression.secondary.value
        fields[StringFog.decrypt("")] = impression.tertiary.key
        fields[StringFog.decrypt("")] = impression.tertiary.value
        fields[StringFog.decrypt("")] = impression.quaternary.key
        fields[StringFog.decrypt("")] = impression.quaternary.value
        impression.extra?.let { fields[StringFog.decrypt("")] = it }
        fields[StringFog.decrypt("")] = impression.isLoaded
        fields[StringFog.decrypt("")] = impression.loadCount
    }
}
