/*
 * MaterialLoader variant that, when asked to show, requests one material from collectMaterials and
 * returns the first result as a StripLoader, or null when the list is empty.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.StripLoader
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog

internal class FirstMaterialLoader(placement: PlacementInfo) : MaterialLoader(placement) {

    override fun scheduleShow(context: Context): StripLoader? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.debugPlacement(this.config, StringFog.decrypt(""))
        }
        val collectedAds = collectMaterials(context, 1)
        return if (collectedAds.isNotEmpty()) collectedAds[0] as StripLoader else null
    }
}
