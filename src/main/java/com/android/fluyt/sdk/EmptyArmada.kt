/*
 * A no-op IArmada in which initialisation, the logger and popup setters and debug mode do nothing,
 * and the factory methods hand back inert objects. The manager and test config are created on
 * first request and then reused. The view factories need Fluyt.getHostContext(): when it returns
 * null they return null, otherwise they wrap plain Views and ImageViews whose setters ignore their
 * input. The only state that carries meaning is the personalized-material flag, kept on Fluyt
 * rather than on this instance.
 */
package com.android.fluyt.sdk

import android.content.Context
import android.graphics.Bitmap
import android.view.View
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
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay

class EmptyArmada : IArmada {

    /**
     * Stays null until getArmadaManager first runs, then the same instance is returned on every
     * later call.
     */
    private var mArmadaManager: EmptyArmadaManager? = null
    /**
     * Follows the same lazy pattern and is filled by getTestArmadaConfig.
     */
    private var mTestArmadaConfig: EmptyTestArmadaConfig? = null

    override fun getArmadaManager(): IArmadaManager {
        if (mArmadaManager == null) {
            mArmadaManager = EmptyArmadaManager()
        }
        return mArmadaManager!!
    }

    override fun setFBEventLogger(fbEventLogger: IFacebookEventLogger) {
    }

    override fun setPopupDisplay(popupDisplay: IPopupDisplay) {
    }

    override fun getTestArmadaConfig(): ITestArmadaConfig? {
        if (mTestArmadaConfig == null) {
            mTestArmadaConfig = EmptyTestArmadaConfig()
        }
        return mTestArmadaConfig!!
    }

    /**
     * Returns the custom view's own root view unchanged, so callers still have something to
     * attach; the overload that takes a height returns null instead.
     */
    override fun registerCustomMaterialView(
        view: ICustomMaterialView, material: IEmbeddedMaterial
    ): View {
        return view.rootView
    }

    override fun registerCustomMaterialView(
        view: ICustomMaterialView, material: IEmbeddedMaterial, height: Float
    ): View? {
        return null
    }

    override fun createMaterialMediaView(): IMaterialMediaView? {
        // Without a host context no View can be built, so the whole media view is null rather than
        // an object holding a null context.
        val context = Fluyt.getHostContext() ?: return null
        // Each getView and getAdChoiceView call builds a new empty View, so repeated calls never
        // return the same instance.
        return object : IMaterialMediaView {
            override fun getView(): View {
                return View(context)
            }

            override fun getAdChoiceView(): View {
                return View(context)
            }

            override fun setCorners(
                radius: Float,
                topLeft: Boolean,
                topRight: Boolean,
                bottomRight: Boolean,
                bottomLeft: Boolean
            ) {
            }

            override fun setEmbeddedMaterial(material: IEmbeddedMaterial) {
            }

            override fun recycle() {
            }

            override fun setMediaStyle(mediaStyle: Int) {
            }

            override fun setFitType(type: Int) {
            }
        }
    }

    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? {
        val context = Fluyt.getHostContext() ?: return null
        return object : IMaterialView {
            override fun getView(): View {
                return View(context)
            }

            /**
             * Returns false for every material and ignores flowFrom.
             */
            override fun setMaterial(material: IEmbeddedMaterial, flowFrom: String): Boolean {
                return false
            }

            override fun setShimmerParam(shimmerParam: IShimmerParam) {
            }

            override fun setMaterialViewStyle(style: IMaterialViewStyle) {
            }

            override fun setRootViewCached(cache: Boolean) {
            }
        }
    }

    override fun createMaterialImageView(): IMaterialImageView? {
        val context = Fluyt.getHostContext() ?: return null
        return object : IMaterialImageView {
            override fun getView(): ImageView {
                return ImageView(context)
            }

            override fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener) {
            }

            override fun stopLoading() {
            }

            /**
             * No image is ever loaded, so there is never a bitmap, and the change listener passed
             * above is neither kept nor called.
             */
            override fun getImageBitmap(): Bitmap? {
                return null
            }

            override fun setCorners(radius: Float) {
            }

            override fun setCorners(
                radius: Float,
                leftTop: Boolean,
                rightTop: Boolean,
                rightBottom: Boolean,
                leftBottom: Boolean
            ) {
            }
        }
    }

    /**
     * Both init overloads accept and drop every argument; no platform, collector or utility is
     * stored, so nothing passed here affects later calls.
     */
    override fun initArmadaManager(
        context: Context,
        hostContext: Context,
        platforms: List<IPlatform>,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
    }

    override fun initArmadaManager(
        context: Context,
        hostContext: Context,
        platforms: List<IPlatform>,
        materialSettings: IMaterialSettings,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
    }

    override fun setDebugMode(debugMode: Boolean) {

    }

    /**
     * Stores 1 for true and 0 for false on Fluyt, so the getter below returns whatever
     * Fluyt.mAllowPersonalizedMaterial holds, including any value other code set there before this
     * setter runs.
     */
    override fun allowPersonalizedMaterial(allow: Boolean) {
        Fluyt.mAllowPersonalizedMaterial = if (allow) 1 else 0
    }

    override fun allowPersonalizedMaterial(): Int {
        return Fluyt.mAllowPersonalizedMaterial
    }
}
