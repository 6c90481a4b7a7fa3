package com.dorvitec.business.func.fluyt

import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView

/**
 * An [ICustomMaterialView] over a host view: another ICustomMaterialView or a [WKBaseCustomView].
 */
class WKBaseCustomViewWrapper private constructor(
    private val customView: ICustomMaterialView?,
    private val wkBaseView: WKBaseCustomView?,
    private val ratio: Float
) : ICustomMaterialView {

    constructor(view: ICustomMaterialView) : this(view, null, 0f)

    /** A view whose media keeps the given width to height ratio. */
    constructor(view: ICustomMaterialView, ratio: Float) : this(view, null, ratio)

    constructor(view: WKBaseCustomView) : this(null, view, 0f)

    private var mAdChoiceView: ImageView? = null

    /** True when the media has a ratio of its own: a WKBaseCustomView's, or one given. */
    val isWKBaseCustomView: Boolean
        get() = wkBaseView != null || ratio > 0f || (customView as? WKBaseCustomViewWrapper)?.isWKBaseCustomView == true

    fun widthHeightRatio(): Float =
        wkBaseView?.widthHeightRatio()
            ?: if (ratio > 0f) ratio else (customView as? WKBaseCustomViewWrapper)?.widthHeightRatio() ?: 0f

    override fun getRootView(): View? = wkBaseView?.rootView ?: customView?.rootView

    override fun getTitleView(): View? = wkBaseView?.titleView ?: customView?.titleView

    override fun getIconView(): View? = wkBaseView?.iconView ?: customView?.iconView

    override fun getBannerView(): View? = wkBaseView?.bannerView ?: customView?.bannerView

    override fun getDescriptionView(): View? = wkBaseView?.descriptionView ?: customView?.descriptionView

    override fun getCTAView(): View? = wkBaseView?.CTAView ?: customView?.getCTAView()

    override fun getAdChoiceView(): View? = mAdChoiceView ?: wkBaseView?.adChoiceView ?: customView?.adChoiceView

    /** The ad-choice icon added in the view's place when the layout has none. */
    fun setAdChoiceView(view: ImageView) {
        mAdChoiceView = view
    }

    override fun getAdTagView(): View? = wkBaseView?.adTagView ?: customView?.adTagView

    override fun getOptOutView(): ImageView? = wkBaseView?.optOutView ?: customView?.optOutView

    override fun getFlurryBrandLogo(): ImageView? = wkBaseView?.flurryBrandLogo ?: customView?.flurryBrandLogo
}
