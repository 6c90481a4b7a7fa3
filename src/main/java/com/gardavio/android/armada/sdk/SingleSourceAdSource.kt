package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.NotificationMaterial
import com.gardavio.android.armada.utility.Logger2
import com.yz.fortune.runner.StringFog

class SingleSourceAdSource(config: PlacementInfo) : MaterialLoader(config) {

    override fun scheduleShow(context: Context): NotificationMaterial? {
        if (ArmadaManager.sDebugMode) {
            Logger2.log(config, StringFog.decrypt(""))
        }
        return collectMaterials(context, 1).let {
            if (it.isNotEmpty()) {
                return@let it[0] as NotificationMaterial
            }
            return null
        }
    }
}
