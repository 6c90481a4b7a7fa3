/*
 * Hears a material dismissed, and the reward amount and type it grants.
 */
package com.gardavio.android.armada.impl

interface IIncentiveMaterialImplListener {
    fun onDismiss()
    fun onRewarded(rewardAmount: Float, rewardType: String)
}
