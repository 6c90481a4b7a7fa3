/*
 * Wraps a rewarded impl: show marks the material showing and lets the impl show it, a refused show
 * closes it at once, and the impl's reward and dismissal reach the host's listener, dismissal also
 * closing the material.
 */
package com.gardavio.android.armada.core

import android.content.Context
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.impl.IIncentiveMaterialImplListener
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.utility.TimeUtil

/**
 * A rewarded material: the platform shows it, and its listener hears the reward and the dismissal.
 */
class IncentiveMaterial(placementInfo: PlacementInfo, materialImpl: MaterialImpl, placementId: String?, count: Int) :
    BaseMaterial(placementInfo, materialImpl, TimeUtil.now(), placementInfo.placementId), IIncentiveMaterial,
    IIncentiveMaterialImplListener {

    /**
     * Throws ClassCastException at construction for an impl that is not rewarded.
     */
    private val incentiveImpl = materialImpl as IncentiveMaterialImpl
    private var listener: IIncentiveMaterialListener? = null

    init {
        // The config's placement id becomes the tag markShown reports.
        placementTag = placementId
        incentiveImpl.setIncentiveMaterialImplListener(this)
    }

    override fun setIncentiveMaterialListener(listener: IIncentiveMaterialListener) {
        this.listener = listener
    }

    override fun show(context: Context) {
        setShowing(true)
        if (!incentiveImpl.show(context)) {
            // A refused show closes at once, so the close listener and hook still run.
            onClose()
        }
    }

    override fun onRewarded(rewardAmount: Float, rewardType: String) {
        listener?.onRewarded(rewardAmount, rewardType)
    }

    override fun onDismiss() {
        listener?.onDismissed()
        onClose()
    }
}
