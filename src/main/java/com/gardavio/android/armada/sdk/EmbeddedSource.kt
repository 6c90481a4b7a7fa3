package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.core.AdMaterial
import com.gardavio.android.armada.core.StripLoader
import com.gardavio.android.armada.core.StripMaterial

/**
 * The source of an embedded space: it hands out its materials as AdMaterials, a strip one wrapped in a StripMaterial.
 */
class EmbeddedSource(placement: PlacementInfo) : MaterialLoader(placement) {

    override val maxSlots: Int
        get() = config.adCount

    fun fetch(context: Context): List<AdMaterial> = fetch(context, config.adCount)

    fun fetch(context: Context, maxCount: Int): List<AdMaterial> = collectMaterials(context, maxCount).mapNotNull {
        when (it) {
            is AdMaterial -> it
            is StripLoader -> StripMaterial(it)
            else -> null
        }
    }
}
