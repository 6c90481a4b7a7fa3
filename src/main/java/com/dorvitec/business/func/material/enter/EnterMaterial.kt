/*
 * Singleton popup material for the enter slot, built on AbstractWKBaseMaterial. canLoadAd picks a
 * local check when backup config exists and otherwise defers to the fluyt manager.
 * checkAndRequestMaterial seeds EnterMaterialTracker's space on first use. isShownMaterial is
 * cleared after each request and set when onShowMaterial runs.
 */
package com.dorvitec.business.func.material.enter

import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class EnterMaterial private constructor() : AbstractWKBaseMaterial() {

    companion object {
        @Volatile
        private var sInstance: EnterMaterial? = null
        val instance: EnterMaterial = sInstance ?: synchronized(this) {
            sInstance ?: EnterMaterial().also { sInstance = it }
        }
    }

    /**
     * A null result is not cached, so later reads retry the account config.
     */
    override var material: AccountConfig.MaterialBean? = null
        get() {
            // Falls back to the enter material from the account config on first access
            if (field == null) {
                field = wwkk.account().material?.enter
            }
            return field
        }

    /**
     * Each read builds a new map. MATERIAL_TYPE goes in first, so an mUsageMap entry with the same
     * key overwrites it. Writes go to the base class property.
     */
    override var dpMap: HashMap<String, Any>
        get() = hashMapOf<String, Any>().apply {
            put(AbstractWKBaseMaterial.MATERIAL_TYPE, StringFog.decrypt(""))
            mUsageMap?.also { putAll(it) }
        }
        set(value) {
            super.dpMap = value
        }

    var isShownMaterial: Boolean = false
        private set

    override fun canLoadAd(): String {
        if (hasBackupConfig()) {
            return checkCanLoad()
        }
        return wwkk.fluyt().checkCanLoadWithReason()
    }

    fun hasBackupConfig(): Boolean {
        val config = material ?: return false
        // Without a material there is no davinciId to query, so the method returns false earlier.
        return Fluyt.getArmadaManager().hasBackupMaterialConfig(config.davinciId)
    }

    /**
     * The later check wins. When the network is down and init status is NONE, the result is
     * WKBASE_INITIALIZING.
     */
    private fun checkCanLoad(): String {
        var result: String = FluytManager.CHECK_SHOW_STATUS_SUCCESS
        if (!Utils.isNetworkAvailable(wwkk.app().applicationContext)) {
            result = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }
        val status = wwkk.initStatus()
        if (status == null || status == wwkk.WKBaseInitStatus.NONE) {
            result = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        }
        return result
    }

    override fun checkAndRequestMaterial() {
        if (EnterMaterialTracker.getMaterialSpace() == 0) {
            // Throws NullPointerException if material is null here. The space is set only while
            // the tracker reports 0.
            EnterMaterialTracker.setMaterialSpace(material!!.davinciId)
        }
        super.checkAndRequestMaterial()
        // This runs after the base request, so isShownMaterial is false again once the request
        // returns.
        isShownMaterial = false
    }

    override fun onShowMaterial(material: IPopupMaterial) {
        super.onShowMaterial(material)
        isShownMaterial = true
    }

}
