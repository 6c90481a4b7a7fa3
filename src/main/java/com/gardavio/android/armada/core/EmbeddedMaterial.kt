package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * An embedded material shown as a popup: the carrier activity shows it full screen.
 */
class EmbeddedMaterial(material: AdMaterial) : CarriedMaterial<AdMaterial>(material)

/**
 * A material of another kind in its popup form: clicks and the close reach the material itself too.
 */
open class CarriedMaterial<T : BaseMaterial>(val material: T) : PopupMaterial(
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

/**
 * The popup form of a material of another kind: its show hands the popup to ArmadaManager.sPopupDisplay, which shows
 * it in the carrier activity.
 */
internal class CarrierPopupImpl(private val inner: BaseMaterial) : PopupMaterialImpl() {
    lateinit var popup: IPopupMaterial

    override fun getMaterialType(): Int = inner.materialType

    override fun showAsPopup(showType: Int, categoryId: Long, originId: Long): Boolean {
        val display = ArmadaManager.sPopupDisplay ?: return false
        display.showAsPopup(popup, inner.placementTag)
        return true
    }

    override fun destroy() {
        inner.destroy()
    }
}

/** Gives the wrapper's carrier impl the popup to show, and the wrapper the inner material's placement. */
internal fun carry(popup: PopupMaterial, inner: BaseMaterial) {
    (popup.materialImpl as CarrierPopupImpl).popup = popup
    popup.placementTag = inner.placementTag
}
