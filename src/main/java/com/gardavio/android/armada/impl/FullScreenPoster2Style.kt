/*
 * Supplies a fixed look for a full-screen poster layout. The CTA and tag backgrounds are drawables
 * loaded from resources, and the CTA, title and tag text are white. The icon background is plain
 * white, there is no page or title background, CTA elevation is zero and shimmer is off. Only the
 * context's resources are kept.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle

internal class FullScreenPoster2Style(context: Context) :
    IMaterialViewStyle {

    private val resources: Resources = context.resources

    /**
     * Null means this style gives no background drawable for the view.
     */
    override fun getBackground(): Drawable? {
        return null
    }

    override fun getCTABackground(): Drawable? {
        return resources.getDrawable(R.drawable.full_screen_poster_2_cta_bg)
    }

    override fun getCTATextColor(): Int {
        return Color.WHITE
    }

    override fun getCTAElevation(): Int {
        return 0
    }

    override fun getIconBackground(): Drawable {
        return ColorDrawable(Color.WHITE)
    }

    override fun getTitleBackground(): Drawable? {
        return null
    }

    override fun getTitleTextColor(): Int {
        return Color.WHITE
    }

    override fun getDescriptionTextColor(): Int {
        // The literal is above Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps the same
        // 32-bit ARGB pattern as a colour int.
        return 0xB3000000.toInt()
    }

    override fun getTagBackground(): Drawable? {
        return resources.getDrawable(R.drawable.material_tag_bg)
    }

    override fun getTagTextColor(): Int {
        return Color.WHITE
    }

    override fun shimmerEnabled(): Boolean {
        return false
    }
}
