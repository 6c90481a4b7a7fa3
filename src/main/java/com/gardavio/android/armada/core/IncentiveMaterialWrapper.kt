package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.OnMaterialClickListener

/**
 * A rewarded material shown as a popup: the carrier activity shows it.
 */
class IncentiveMaterialWrapper(val material: IncentiveMaterial) : PopupMaterial(
    material.placementInfo, CarrierPopupImpl(material), material.requestTime, material.materialSpace
) {
    init {
        carry(this, material)
    }

    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        super.setOnMaterialClickListener(listener)
        material.setOnMaterialClickListener(listener)
    }

    override fun onClose() {
        super.onClose()
        material.onClose()
    }
}
