/*
 * Inflates one layout and serves it as an ICustomMaterialView, handing back child views of that
 * tree looked up by fixed resource ids. The nullable getters yield null when the layout lacks an
 * id.
 */
package com.dorvitec.business.func.fluyt

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView
import com.dorvitec.business.R
import com.dorvitec.business.wwkk

class DefaultCustomMaterialView(layout: Int) : ICustomMaterialView {

    private val mRoot: View = LayoutInflater.from(wwkk.app()).inflate(layout, null)

    override fun getRootView() = mRoot

    override fun getTitleView(): View? = mRoot.findViewById<View>(R.id.title)

    override fun getIconView(): View? = mRoot.findViewById<View>(R.id.icon)

    override fun getBannerView(): View? = mRoot.findViewById<View>(R.id.banner)

    override fun getDescriptionView(): View? = mRoot.findViewById<View>(R.id.description)

    override fun getCTAView(): View? = mRoot.findViewById<View>(R.id.cta)

    override fun getAdChoiceView(): View? = mRoot.findViewById<View>(R.id.ad_choice)

    override fun getAdTagView(): View? = mRoot.findViewById<View>(R.id.tag)

    /**
     * This getter and the next cast to ImageView, so the layout must contain an ImageView with
     * each of these two ids.
     */
    override fun getOptOutView(): ImageView = mRoot.findViewById<View>(R.id.opt_out_view) as ImageView

    override fun getFlurryBrandLogo(): ImageView = mRoot.findViewById<View>(R.id.flurry_brand_logo) as ImageView
}
