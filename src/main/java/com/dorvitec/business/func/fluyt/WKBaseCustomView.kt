package com.dorvitec.business.func.fluyt

import android.view.View
import android.widget.ImageView

/**
 * The host's own layout for an embedded material, with the width to height ratio of its media.
 * Hand it to FluytManager wrapped: `WKBaseCustomViewWrapper(view)`.
 */
interface WKBaseCustomView {
    val rootView: View?
    val titleView: View?
    val iconView: View?
    val bannerView: View?
    val descriptionView: View?
    val CTAView: View?
    val adChoiceView: View?
    val adTagView: View?
    val optOutView: ImageView?
    val flurryBrandLogo: ImageView?

    fun widthHeightRatio(): Float
}
