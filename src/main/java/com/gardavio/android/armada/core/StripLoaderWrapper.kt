package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.OnMaterialClickListener

/**
 * A strip material shown as a popup: the carrier activity puts its banner on a full screen.
 */
class StripLoaderWrapper(val material: StripLoader) : PopupMaterial(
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
