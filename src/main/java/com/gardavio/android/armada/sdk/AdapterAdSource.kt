/*
 * Turns the first collected material into a PopupMaterial for display. scheduleShow asks
 * collectMaterials for one item, then either returns it as is or wraps it by type, returning null
 * when nothing was collected.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.AdMaterial
import com.gardavio.android.armada.core.EmbeddedMaterial
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.core.IncentiveMaterialWrapper
import com.gardavio.android.armada.core.PopupMaterial
import com.gardavio.android.armada.core.StripLoader
import com.gardavio.android.armada.core.StripLoaderWrapper
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog

class AdapterAdSource(config: PlacementInfo) : MaterialLoader(config) {

    override fun scheduleShow(context: Context): PopupMaterial? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.log(config, StringFog.decrypt(""))
        }
        return collectMaterials(context, 1).let {
            if (it.isNotEmpty()) {
                // PopupMaterial is tested first so a material that already is one is not wrapped;
                // any type not listed gives null.
                return@let when (val m = it[0]) {
                    is PopupMaterial -> m
                    is AdMaterial -> EmbeddedMaterial(m)
                    is StripLoader -> StripLoaderWrapper(m)
                    is IncentiveMaterial -> IncentiveMaterialWrapper(m)
                    else -> null
                }
            }
            // Because let is inline, this return leaves scheduleShow directly.
            return null
        }
    }
}
