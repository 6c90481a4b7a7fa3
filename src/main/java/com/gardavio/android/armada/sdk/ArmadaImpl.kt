/*
 * The setters and init calls forward to ArmadaManager's singleton and static fields, so their
 * effect is process-wide and the last call wins. The view factories need
 * ArmadaManager.sHostContext and return null until it is set. MaterialView inflates an
 * AdMaterial's layout, binds it, wraps it by a BannerStyle and tracks the impression inside one
 * stable FrameLayout. MediaView and MaterialImageView round their corners with an outline, and a
 * material that is not an AdMaterial is ignored or refused.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Outline
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IShimmerParam
import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.ImageBitmapChangeListener
import com.gardavio.android.armada.core.AdMaterial
import com.gardavio.android.armada.core.BannerStyle
import com.gardavio.android.armada.core.ImpressionContext
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.impl.consent.ConsentUpdater
import com.gardavio.android.armada.utility.testing.LoadConfigParser

/**
 * The armada that ArmadaInitializer starts: it routes to ArmadaManager.instance and makes the material views.
 */
class ArmadaImpl : IArmada {
    private var personalized = -1

    override fun getArmadaManager(): IArmadaManager = ArmadaManager.instance

    override fun initArmadaManager(
        context: Context, hostContext: Context, platforms: List<IPlatform>,
        dataCollector: IArmadaDataCollector, utility: IUtility
    ) {
        // The platforms are copied into a new mutable list before the manager gets them.
        ArmadaManager.instance.initialize(context, hostContext, platforms.toMutableList(), dataCollector, utility)
    }

    override fun initArmadaManager(
        context: Context, hostContext: Context, platforms: List<IPlatform>, materialSettings: IMaterialSettings,
        dataCollector: IArmadaDataCollector, utility: IUtility
    ) {
        ArmadaManager.instance.initialize(
            context, hostContext, platforms.toMutableList(), materialSettings, dataCollector, utility
        )
    }

    override fun setDebugMode(debugMode: Boolean) {
        ArmadaManager.sDebugMode = debugMode
    }

    override fun setFBEventLogger(fbEventLogger: IFacebookEventLogger) {
        ArmadaManager.sFBEventLogger = fbEventLogger
    }

    override fun setPopupDisplay(popupDisplay: IPopupDisplay) {
        ArmadaManager.sPopupDisplay = popupDisplay
    }

    /**
     * Returns the LoadConfigParser object itself, shared by every caller.
     */
    override fun getTestArmadaConfig(): ITestArmadaConfig = LoadConfigParser

    /** 1 when the host allows personalised materials, 0 when it refuses, -1 before it says; the platforms follow. */
    override fun allowPersonalizedMaterial(allow: Boolean) {
        personalized = if (allow) 1 else 0
        ConsentUpdater.INSTANCE.updateConsent()
    }

    override fun allowPersonalizedMaterial(): Int = personalized

    /** Loads the banner and makes the view's elements clickable; the caller binds the texts and the icon and marks it shown. */
    override fun registerCustomMaterialView(view: ICustomMaterialView, material: IEmbeddedMaterial): View {
        // A material that is not an AdMaterial is neither loaded nor registered, yet the root view
        // is still returned.
        val ad = material as? AdMaterial
        (view.bannerView as? ImageView)?.let { ad?.loadBanner(it) }
        // Absent views are dropped, so a view with only a title and a CTA gets two clickable
        // views.
        val clickable = listOfNotNull(view.titleView, view.descriptionView, view.ctaView, view.iconView, view.bannerView)
        (ad?.materialImpl as? EmbeddedMaterialImpl)?.registerView(view.rootView.context, view.rootView, clickable)
        return view.rootView
    }

    /** The custom view with its banner at the given height (px), null when it has no banner. */
    override fun registerCustomMaterialView(view: ICustomMaterialView, material: IEmbeddedMaterial, height: Float): View? {
        // Without a banner, nothing is registered at all.
        val banner = view.bannerView ?: return null
        // A banner without layout params keeps its height, and registration still goes on.
        banner.layoutParams?.let {
            // The height is truncated, so 120.7 becomes 120 px.
            it.height = height.toInt()
            banner.layoutParams = it
        }
        return registerCustomMaterialView(view, material)
    }

    override fun createMaterialMediaView(): IMaterialMediaView? {
        // Views are built on the host context, not on the caller's activity.
        val context = ArmadaManager.sHostContext ?: return null
        return MediaView(context)
    }

    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? {
        val context = ArmadaManager.sHostContext ?: return null
        return MaterialView(context, style)
    }

    override fun createMaterialImageView(): IMaterialImageView? {
        val context = ArmadaManager.sHostContext ?: return null
        return MaterialImageView(ImageView(context))
    }

    /** An embedded material rendered into its template. */
    private class MaterialView(private val context: Context, private var style: IMaterialViewStyle?) : IMaterialView {
        /**
         * This is the one view getView returns; each setMaterial swaps what it holds.
         */
        private val frame = FrameLayout(context)
        private var cached = false
        private var root: View? = null

        override fun getView(): View = frame

        override fun setMaterial(material: IEmbeddedMaterial, flowFrom: String): Boolean {
            // A material that is not an AdMaterial returns false and leaves the frame unchanged;
            // any AdMaterial returns true.
            val ad = material as? AdMaterial ?: return false
            val impression = ImpressionContext(flowFrom)
            // The earlier layout is reused only when caching is on and one exists. Otherwise a new
            // one is inflated against the frame for its layout params, without being attached.
            val layout = root?.takeIf { cached } ?: LayoutInflater.from(context).inflate(ad.getLayoutId(impression), frame, false)
            root = layout
            ad.bindView(context, impression, layout)
            // The BannerStyle is built from the style at this moment, so setMaterialViewStyle
            // takes effect on the next setMaterial.
            val bannerStyle = BannerStyle(style)
            val wrapped = ad.wrapView(layout, bannerStyle)
            frame.removeAllViews()
            (wrapped.parent as? FrameLayout)?.removeView(wrapped)
            frame.addView(wrapped)
            // The impression is tracked only once the wrapped view is in the frame.
            ad.trackImpression(context, wrapped, bannerStyle)
            return true
        }

        // the template's own placeholder shows while images load
        override fun setShimmerParam(shimmerParam: IShimmerParam) {}

        override fun setMaterialViewStyle(style: IMaterialViewStyle) {
            this.style = style
        }

        override fun setRootViewCached(cache: Boolean) {
            cached = cache
        }
    }

    /** The media of an embedded material, cut to rounded corners. */
    private class MediaView(context: Context) : IMaterialMediaView {
        private val frame = FrameLayout(context)
        private var media: ISSPMedia? = null
        /**
         * The scale type is CENTER_CROP until setFitType says otherwise.
         */
        private var fitType = ImageView.ScaleType.CENTER_CROP

        override fun getView(): View = frame

        override fun getAdChoiceView(): View? = null

        override fun setCorners(radius: Float, topLeft: Boolean, topRight: Boolean, bottomRight: Boolean, bottomLeft: Boolean) {
            frame.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline reads the view's size when asked, so it follows later layout
                    // changes.
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            // With no media yet, null != false is true, so clipping follows the radius alone. The
            // choice is not redone when the media changes later.
            frame.clipToOutline = radius > 0 && media?.supportCut() != false
        }

        override fun setEmbeddedMaterial(material: IEmbeddedMaterial) {
            val ad = material as? AdMaterial ?: return
            // The previous media is recycled and its view removed before the new media is made.
            recycle()
            val next = ad.createMedia(frame.context, ad.materialSpace)
            media = next
            // The view is added before loadMedia. The scale type is set only afterwards and only
            // for an ImageView, so a later setFitType applies to the next media.
            frame.addView(next.getMediaView())
            next.loadMedia()
            (next.getMediaView() as? ImageView)?.scaleType = fitType
        }

        override fun recycle() {
            // The media is recycled before its view is removed; with no media, only the frame is
            // emptied.
            media?.recycle()
            media = null
            frame.removeAllViews()
        }

        // a single media style: the creative's own
        override fun setMediaStyle(mediaStyle: Int) {}

        /** 1 fits the media inside the view, else it fills the view. */
        override fun setFitType(type: Int) {
            // Example: 1 gives FIT_CENTER; 0, 2 or any other value gives CENTER_CROP.
            fitType = if (type == 1) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        }
    }

    /** An image view whose bitmap changes are heard. */
    private class MaterialImageView(private val image: ImageView) : IMaterialImageView {
        private var listener: ImageBitmapChangeListener? = null

        override fun getView(): ImageView = image

        override fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener) {
            this.listener = listener
        }

        override fun stopLoading() {
            // Clears the shown image, so getImageBitmap then returns null.
            image.setImageDrawable(null)
        }

        /**
         * Null when the drawable is absent or is not a BitmapDrawable.
         */
        override fun getImageBitmap(): Bitmap? = (image.drawable as? BitmapDrawable)?.bitmap

        override fun setCorners(radius: Float) {
            setCorners(radius, true, true, true, true)
        }

        override fun setCorners(radius: Float, leftTop: Boolean, rightTop: Boolean, rightBottom: Boolean, leftBottom: Boolean) {
            image.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            // A radius of 0 or less turns clipping off.
            image.clipToOutline = radius > 0
        }
    }
}
