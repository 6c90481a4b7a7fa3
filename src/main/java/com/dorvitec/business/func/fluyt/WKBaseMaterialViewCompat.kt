/*
 * Container that builds a custom material layout from an ICustomMaterialView and an
 * IEmbeddedMaterial. registerCustomMaterialView clears old children and wraps the view in
 * WKBaseCustomViewWrapper. It fills the banner with a media view from Fluyt.armada and supplies an
 * AdChoice image. It then registers the wrapper with Fluyt.armada, binds title, icon, description
 * and CTA text, and inserts the registered content view at index 0. Last it calls
 * material.onShown, also when the banner is not a ViewGroup. The border delegate is created lazily
 * and adjusts both this container and the banner.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle
import com.dorvitec.business.R

/**
 * 客户端替换原广告位置的兼容性处理
 */

class WKBaseMaterialViewCompat : FrameLayout {

    private var mBorderDelegate: MaterialViewBorderDelegate? = null

    /**
     * Reading mBorderDelegate into a local allows the null check and return without a !!
     * assertion.
     */
    val borderDelegate: MaterialViewBorderDelegate
        get() {
            var delegate = mBorderDelegate
            if (null == delegate) {
                delegate = MaterialViewBorderDelegate()
                mBorderDelegate = delegate
            }
            return delegate
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

     @JvmOverloads
     fun registerCustomMaterialView(view: ICustomMaterialView?, material: IEmbeddedMaterial?,mediaStyle: Int = MediaStyle.MEDIA_STYLE_ORIGINAL ){
         // With a null view or material the call does nothing, not even onShown.
         if (null != view && null != material) {
             borderDelegate.adjustBorder(this, material)
             // 移除已经存在的 view
             removeAllViews()
             // 创建ViewWrapper
             val viewWrapper: WKBaseCustomViewWrapper =
                     WKBaseCustomViewWrapper(view)

             // 绑定并且添加 media view
             val bannerView: View? = viewWrapper.bannerView
             // All binding below needs a banner that can hold children; with any other banner,
             // only the border adjustment, child removal and onShown run.
             if (bannerView is ViewGroup) {
                 borderDelegate.adjustBannerBorder(bannerView, material)
                 // createMaterialMediaView may return null, so each setup call is null-safe and no
                 // media view is added in that case.
                 val mediaView: IMaterialMediaView? = Fluyt.armada.createMaterialMediaView()
                 mediaView?.setMediaStyle(mediaStyle)
                 mediaView?.setEmbeddedMaterial(material)
                 mediaView?.setFitType(1)
                 val mediaContentView: View? = mediaView?.view
                 if (mediaContentView != null) {
                     // 设置 LayoutParams
                     mediaContentView.layoutParams = ViewGroup.LayoutParams(
                             ViewGroup.LayoutParams.MATCH_PARENT,
                             ViewGroup.LayoutParams.WRAP_CONTENT)
                     (viewWrapper.bannerView as ViewGroup).addView(mediaContentView)
                 }

                 // 添加 AdChoice 的 View
                 val adChoiceView: View? = viewWrapper.adChoiceView
                 // An AdChoice slot that is a ViewGroup gets a new image inside it. When the
                 // custom view has no AdChoice view at all, an image is pinned to the bottom-end
                 // corner of this container and handed to the wrapper. Any other AdChoice view is
                 // left as it is.
                 if (adChoiceView is ViewGroup) {
                     val adChoiceImage = createAdChoiceView(context)
                     adChoiceView.addView(adChoiceImage)

                 } else if (view.adChoiceView == null) {
                     val adChoiceImage = createAdChoiceView(context)
                     val layoutParams = LayoutParams(
                             ViewGroup.LayoutParams.WRAP_CONTENT,
                             ViewGroup.LayoutParams.WRAP_CONTENT)
                     layoutParams.gravity = Gravity.BOTTOM or Gravity.END
                     adChoiceImage.layoutParams = layoutParams

                     adChoiceImage.setImageResource(R.drawable.ad_choice)
                     addView(adChoiceImage)
                     viewWrapper.setAdChoiceView(adChoiceImage)
                 }


                 // 调用 fluyt 广告注册
                 val contentView:View?
                 contentView = if( viewWrapper.isWKBaseCustomView ){
                     // armada takes the banner's height: the banner keeps the view's width to height ratio
                     val bannerWidth = if (width > 0) width else resources.displayMetrics.widthPixels
                     // Example: a container 1080 px wide with widthHeightRatio 2 passes 540 as the
                     // height; before layout, width is 0, so the screen width is used instead.
                     Fluyt.armada.registerCustomMaterialView(viewWrapper, material, bannerWidth / viewWrapper.widthHeightRatio())
                 }else{
                     Fluyt.armada.registerCustomMaterialView(viewWrapper, material)
                 }

                 // 绑定并且添加 Title
                 if (viewWrapper.titleView != null && viewWrapper.titleView is TextView) {
                     (viewWrapper.titleView as TextView).text = material.title
                 }

                 // 绑定并且添加 IconView
                 if (viewWrapper.iconView != null && viewWrapper.iconView is ImageView) {
                     // Without an icon the icon view is set to GONE so it takes no layout space;
                     // an empty description below is hidden the same way.
                     if (material.hasIcon()) {
                         material.loadIcon(viewWrapper.iconView as ImageView)
                     } else { // not has icon ,gone iconView
                         viewWrapper.iconView?.visibility = View.GONE
                     }
                 }

                 // 绑定并且添加 DescriptionView
                 if (viewWrapper.descriptionView != null && viewWrapper.descriptionView is TextView) {
                     if (!TextUtils.isEmpty(material.description)) {
                         (viewWrapper.descriptionView as TextView).text = material.description
                     } else {
                         viewWrapper.descriptionView?.visibility = View.GONE
                     }
                 }

                 // 绑定并且添加 CTAView
                 if (viewWrapper.getCTAView() != null && viewWrapper.getCTAView() is TextView) {
                     // An empty action title falls back to the open_connection string resource, so
                     // a TextView CTA always gets text.
                     if (!TextUtils.isEmpty(material.actionTitle)) {
                         (viewWrapper.getCTAView() as TextView).text = material.actionTitle
                     } else {
                         (viewWrapper.getCTAView() as TextView).setText(R.string.open_connection)
                     }
                 }

                 // 添加到当前控件
                 contentView?.apply {
                     // Inside apply, addView resolves to this container, since View has none. The
                     // view is first detached from any earlier parent, because addView throws for
                     // a view that still has one. Index 0 draws it beneath any AdChoice image
                     // added directly to this container.
                     layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                     (parent as? ViewGroup)?.removeView(this)
                     addView(contentView, 0 )
                 }
             }

             // material 展示完成
             material.onShown()
     }
    }

    /**
     * Builds a wrap-content ImageView showing the ad_choice drawable; the caller may replace its
     * layout params, as the bottom-end case above does.
     */
    private fun createAdChoiceView(context: Context): ImageView {
        val adChoiceImage = ImageView(context)
        adChoiceImage.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        adChoiceImage.setImageResource(R.drawable.ad_choice)
        return adChoiceImage

    }

}
