package com.gardavio.android.armada.sdk.policy

import android.content.ContentValues

/**
 * One recorded policy event: the policy key it counts for, the host package, the space, the placement and when.
 */
class PolicyRecord(
    private val unitId: String,
    private val pkg: String,
    private val type: Int,
    private val ut: String,
    private val time: Long
) {
    fun getUnitId() = unitId
    fun getPkg() = pkg
    fun getType() = type
    fun getUt() = ut
    fun getTime() = time

    /** The row, its columns in the order the limiter queries them. */
    fun toContentValues() = ContentValues().apply {
        put("unit_id", unitId)
        put("pkg", pkg)
        put("type", type)
        put("ut", ut)
        put("time", time)
    }
}
