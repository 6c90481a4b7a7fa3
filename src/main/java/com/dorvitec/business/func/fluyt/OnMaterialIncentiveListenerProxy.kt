package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.IIncentiveMaterialListener

/**
 * Passes the reward and the dismissal on to the host's listener until [clearListener].
 */
class OnMaterialIncentiveListenerProxy(private var listener: IIncentiveMaterialListener?) : IIncentiveMaterialListener {

    override fun onRewarded(rewardAmount: Float, rewardType: String) {
        listener?.onRewarded(rewardAmount, rewardType)
    }

    override fun onDismissed() {
        listener?.onDismissed()
    }

    fun clearListener() {
        listener = null
    }
}
