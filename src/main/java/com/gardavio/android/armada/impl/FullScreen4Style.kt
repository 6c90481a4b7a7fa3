/*
 * Supplies a fixed theme for a full-screen material view. Title and description text are dark, and
 * the CTA has light text on its own drawable. The tag shows white text on the shared tag
 * background, and the card background is a CornerRibbonDrawable. Elevation is zero, and shimmer,
 * title background and icon background are all off. Colors and drawables come from the Resources
 * captured from the constructor's context.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle

class FullScreen4Style(context: Context): IMaterialViewStyle {

    private val resources: Resources = context.resources

    override fun getCTAElevation(): Int {
        return 0
    }

    override fun getTitleBackground(): Drawable? {
        return null
    }

    override fun getDescriptionTextColor(): Int {
        return resources.getColor(R.color.full_screen_dark_text_color)
    }

    override fun getCTABackground(): Drawable {
        return resources.getDrawable(R.drawable.full_screen_4_cta_bg)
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
        // A new instance is built on each call, so callers never share one drawable's bounds or
        // state.
        return CornerRibbonDrawable()
    }

    override fun getTitleTextColor(): Int {
        return resources.getColor(R.color.full_screen_dark_text_color)
    }

    override fun getCTATextColor(): Int {
        return resources.getColor(R.color.full_screen_light_text_color)
    }

    override fun getTagTextColor(): Int {
        return Color.WHITE
    }
}
