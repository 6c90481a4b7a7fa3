/*
 * Adapts a StripLoader to AdMaterial and IStripMaterial. The constructor copies the loader's
 * identity fields and makes the loader the impl's listener, and most calls then forward to the
 * loader. Text and image getters return null, rating returns 0.0, and createMedia returns a
 * PlaceholderMedia, because content appears only through the strip the loader adds to a ViewGroup.
 * Refresh events flow from the loader to this object and then to the caller's listener; destroy
 * tears down both objects and drops that listener.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.ISSPMedia

class StripMaterial(val delegate: StripLoader) : AdMaterial(
    delegate.placementInfo, delegate.materialImpl, delegate.loadTime,
    delegate.space), IStripMaterial, StripRefreshListener {

    /**
     * Kept here rather than given to the loader, so destroy can cut the caller off by clearing it.
     */
    private var refreshListener: StripRefreshListener? = null

    init {
        // These values are copied once. Getters overridden below, such as material type and index,
        // read the delegate live instead.
        requestTime = delegate.requestTime
        placementId = delegate.placementId
        materialCount = delegate.materialCount
        placementTag = delegate.placementTag
        displayMode = delegate.displayMode
        materialImpl.setMaterialImplListener(delegate)
    }

    override fun getCtaText() = delegate.ctaText

    override fun setPlacementId(id: String) {
        delegate.placementId = id
    }

    override fun getMaterialIndex() = delegate.materialIndex

    override fun getMaterialType() = delegate.materialType

    override fun isRefreshSuccess() = delegate.isRefreshSuccess

    override fun onShown() {
        delegate.onShown()
    }

    override fun getIconUrl(): String? = null

    override fun getTitle(): String? = null

    override fun getBody(): String? = null

    override fun getBannerUrl(): String? = null

    override fun getActionTitle(): String? = null

    override fun getDescription(): String? = null

    override fun createMedia(context: Context, materialSpace: Int): ISSPMedia {
        return PlaceholderMedia()
    }

    override fun addStrip(viewGroup: ViewGroup) {
        delegate.addStrip(viewGroup)
    }

    override fun resume() {
        delegate.resume()
    }

    override fun pause() {
        delegate.pause()
    }

    override fun getRating(): Double = 0.0

    override fun setOnMaterialClickListener(onMaterialClickListener: OnMaterialClickListener) {
        delegate.setOnMaterialClickListener(onMaterialClickListener)
    }

    override fun setRefreshListener(refreshListener: StripRefreshListener) {
        this.refreshListener = refreshListener
        // The loader reports to this object, which relays events to the caller's listener through
        // null-safe calls. After destroy, events are silently dropped.
        delegate.setRefreshListener(this)
    }

    override fun onStripLoaded() {
        refreshListener?.onStripLoaded()
    }

    override fun onStripFailed(msg: String) {
        refreshListener?.onStripFailed(msg)
    }

    override fun getLayoutId(impressionContext: ImpressionContext) = R.layout.custom_strip_embedded_material_layout

    override fun wrapView(view: View, bannerStyle: BannerStyle) = view

    override fun bindView(context: Context, impressionContext: ImpressionContext, view: View) {
        // The inner frame is cleared before the strip is added, so binding the same view again
        // does not stack strips. The cast fails if the layout lacks this id as a FrameLayout.
        val inner = view.findViewById<View>(R.id.inner_active_banner) as FrameLayout
        inner.removeAllViews()

        delegate.addStrip(inner)
    }

    /**
     * Left empty, so no impression tracking or image binding happens through this class.
     */
    override fun trackImpression(context: Context, view: View, bannerStyle: BannerStyle) {}

    override fun bindImage(view: ImageView) {}

    override fun destroy() {
        // The base teardown runs first, then the loader, then the listener reference is cleared.
        super.destroy()

        delegate.destroy()
        refreshListener = null
    }

    /**
     * An ISSPMedia whose loadMedia and recycle do nothing. getMediaView builds a new View on every
     * call.
     */
    class PlaceholderMedia : ISSPMedia {

        override fun recycle() {

        }

        override fun loadMedia() {

        }

        override fun getMediaView(): View {
            return View(null)
        }

        override fun supportCut() = true

    }
}
