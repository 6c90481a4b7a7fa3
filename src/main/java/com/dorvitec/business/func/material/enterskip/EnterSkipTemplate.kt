/*
 * Native view template for the enter-skip slot, backed by one layout inflated per instance. Each
 * view getter looks its id up in that layout on every access and returns null when the id is
 * missing.
 */
package com.dorvitec.business.func.material.enterskip

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.WKBaseCustomView
import com.dorvitec.business.wwkk

class EnterSkipTemplate : WKBaseCustomView {

    /**
     * A width-to-height ratio of 1.2 means a 600 px wide view is 500 px tall.
     */
    override fun widthHeightRatio(): Float = 1.2f

    /**
     * This is inflated with a null parent, so it is not attached to anything until the caller adds
     * rootView.
     */
    private val containerLayout: View = LayoutInflater.from(wwkk.app())
        .inflate(R.layout.template_wkbase_enter_skip_native, null)

    override val rootView: View
        get() = containerLayout

    override val titleView: View? get() = containerLayout.findViewById(R.id.title)
    override val iconView: View? get() = containerLayout.findViewById(R.id.icon)
    override val bannerView: View? get() = containerLayout.findViewById(R.id.banner)
    override val descriptionView: View? get() = containerLayout.findViewById(R.id.description)
    override val CTAView: View? get() = containerLayout.findViewById(R.id.cta)
    override val adChoiceView: View? get() = containerLayout.findViewById(R.id.ad_choice)
    override val adTagView: View? get() = containerLayout.findViewById(R.id.tag)
    override val optOutView: ImageView? get() = containerLayout.findViewById(R.id.opt_out_view)
    override val flurryBrandLogo: ImageView? get() = containerLayout.findViewById(R.id.flurry_brand_logo)
}
