/*
 * Supplies a white full-screen theme. Title and description share the same resource color, and the
 * CTA shows white text on the confirm drawable. The tag uses the shared tag background with white
 * text. Elevation is zero, and shimmer, title background and icon background are off. Resources
 * are taken once from the constructor's context and reused by every getter.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle

class FullScreen5Style(context: Context): IMaterialViewStyle {

    private val resources: Resources = context.resources

    override fun getCTAElevation(): Int {
        return 0
    }

    override fun getTitleBackground(): Drawable? {
        return null
    }

    override fun getDescriptionTextColor(): Int {
        return resources.getColor(R.color.full_screen_text_color)
    }

    override fun getCTABackground(): Drawable {
        return resources.getDrawable(R.drawable.full_screen_confirm_bg)
    }

    override fun shimmerEnabled(): Boolean {
        return false
    }

    override fun getTagBackground(): Drawable {
        return resources.getDrawable(R.drawable.material_tag_bg)
    }

    override fun getIconBackground(): Drawable? {
        return null
    }

    override fun getBackground(): Drawable {
        // A new ColorDrawable is created on every call.
        return ColorDrawable(Color.WHITE)
    }

    override fun getTitleTextColor(): Int {
        return resources.getColor(R.color.full_screen_text_color)
    }

    override fun getCTATextColor(): Int {
        return Color.WHITE
    }

    override fun getTagTextColor(): Int {
        return Color.WHITE
    }
}
