package com.dorvitec.business.func.fluyt

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import com.gardavio.android.armada.api.IEmbeddedMaterial

/**
 * Sets an embedded material apart from the host's content: a thin frame around the view that holds it,
 * and none around its media, which fills the banner.
 */
class MaterialViewBorderDelegate {

    fun adjustBorder(group: ViewGroup, material: IEmbeddedMaterial) {
        val width = Math.round(group.resources.displayMetrics.density)
        group.background = GradientDrawable().apply { setStroke(width, Color.LTGRAY) }
        group.setPadding(width, width, width, width)
    }

    fun adjustBannerBorder(group: ViewGroup, material: IEmbeddedMaterial) {
        group.setPadding(0, 0, 0, 0)
    }
}
