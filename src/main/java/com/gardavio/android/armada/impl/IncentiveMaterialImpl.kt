/*
 * Base for reward-style materials that show themselves. Subclasses call onDismiss and onRewarded,
 * which pass through to the single listener set beforehand. With no listener they do nothing.
 */
package com.gardavio.android.armada.impl

import android.content.Context

internal abstract class IncentiveMaterialImpl : MaterialImpl() {

    private var mRewardAdImplListener: IIncentiveMaterialImplListener? = null

    abstract fun show(context: Context): Boolean

    /**
     * Only one listener is held, so each call replaces the previous one.
     */
    fun setIncentiveMaterialImplListener(listener: IIncentiveMaterialImplListener) {
        mRewardAdImplListener = listener
    }

    protected fun onDismiss() {
        if (mRewardAdImplListener != null) {
            mRewardAdImplListener?.onDismiss()
        }
    }

    protected fun onRewarded(rewardAmount: Float, rewardType: String) {
        if (mRewardAdImplListener != null) {
            mRewardAdImplListener?.onRewarded(rewardAmount, rewardType)
        }
    }
}
