/*
 * Shows an ad material as a full-screen popup by storing it with the armada manager under a fresh
 * id and launching a carrier activity that carries that id, the ad unit id and the material space
 * id as extras. Nothing happens unless both the manager and the host application context exist.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.Intent
import com.gardavio.android.armada.api.IPopupMaterial

internal class ArmadaPopupDisplay : IPopupDisplay {

    override fun showAsPopup(material: IPopupMaterial, adUnitId: String?) {
        // The current time in milliseconds is the key that links the deposited material to the
        // extra under materialIdKey.
        val id = System.currentTimeMillis()
        val armadaManager = ArmadaInitializer.sArmada?.armadaManager
        val context = ArmadaInitializer.hostContext?.applicationContext
        if (armadaManager != null && context != null) {
            armadaManager.depositMaterial(id, material)
            val materialSpaceId = material.materialSpace
            val intent: Intent
            // Internal spaces open ViceArmadaCarrierActivity in a separate task; every other space
            // uses ArmadaCarrierActivity.
            if (armadaManager.isInternalSpace(materialSpaceId)) {
                intent = Intent(context, ViceArmadaCarrierActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            } else {
                intent = Intent(context, ArmadaCarrierActivity::class.java)
            }
            with(intent) {
                // NEW_TASK is needed because the launch comes from the application context, not an
                // activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(ArmadaCarrierActivity.materialIdKey, id)
                putExtra(ArmadaCarrierActivity.adUnitIdKey, adUnitId)
                putExtra(MaterialSpaceCarrier.materialSpaceId, materialSpaceId)
            }
            startActivitySafely(context, intent)
        }
    }

    private fun startActivitySafely(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
