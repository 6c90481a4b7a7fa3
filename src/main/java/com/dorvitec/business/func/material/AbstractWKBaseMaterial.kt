package com.dorvitec.business.func.material

import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IPopupMaterial

/**
 * A screen material of the account config: a popup requested for its davinciId, shown once loaded and recorded.
 */
abstract class AbstractWKBaseMaterial {

    companion object {
        const val MATERIAL_TYPE = "material_type"

        /** The data point of a screen material shown, with [dpMap]. */
        const val DP_MATERIAL_SHOWN = "wkbase_material_shown"
    }

    open var material: AccountConfig.MaterialBean? = null

    protected var mUsageMap: Map<String, Any>? = null

    /** What is recorded with the show; setting it sets the usage. */
    open var dpMap: HashMap<String, Any>
        get() = HashMap(mUsageMap.orEmpty())
        set(value) {
            mUsageMap = value
        }

    open fun canLoadAd(): String = wwkk.fluyt().checkCanLoadWithReason()

    /** Requests the material's space when it can load, and shows the popup once it has loaded. */
    open fun checkAndRequestMaterial() {
        val bean = material
        if (!AccountConfig.isMaterialCanUse(bean) || canLoadAd() != FluytManager.CHECK_SHOW_STATUS_SUCCESS) {
            return
        }
        wwkk.fluyt().fetchPopupMaterialByNet(bean!!.davinciId, object : FluytManager.OnPopupMaterialFetchCallback {
            override fun onSuccess(material: IPopupMaterial) {
                onShowMaterial(material)
            }

            override fun onFailed() {
                wwkk.logw("screen material ${bean.davinciId} failed to load")
            }
        })
    }

    open fun onShowMaterial(material: IPopupMaterial) {
        material.showAsPopup()
        wwkk.dp().record(DP_MATERIAL_SHOWN, dpMap)
    }
}
