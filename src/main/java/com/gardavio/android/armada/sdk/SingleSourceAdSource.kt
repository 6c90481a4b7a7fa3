/*
 * Shows a notification material: scheduleShow takes the first item from collectMaterials, or
 * returns null when nothing was collected.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.NotificationMaterial
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog

class SingleSourceAdSource(config: PlacementInfo) : MaterialLoader(config) {

    override fun scheduleShow(context: Context): NotificationMaterial? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.log(config, StringFog.decrypt(""))
        }
        return collectMaterials(context, 1).let {
            if (it.isNotEmpty()) {
                // The cast throws ClassCastException if the first item is not a
                // NotificationMaterial.
                return@let it[0] as NotificationMaterial
            }
            return null
        }
    }
}
