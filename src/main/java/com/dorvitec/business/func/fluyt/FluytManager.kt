/*
 * Declares the contract for requesting, caching and showing ad-space materials through the armada
 * API in four forms: incentive, strip, popup and embedded. Each form has a fetch that returns a
 * material or null, a ByNet fetch that reports through a form-specific callback, and show
 * overloads that add click, close and fetch callbacks and a debug flag step by step. The four
 * callbacks share a marker type, so MaterialConfig can hold any of them in one field.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.dorvitec.business.base.AccountConfig
import com.yz.fortune.runner.StringFog

/**
 *
 * Package: com.dorvitec.business.func.fluyt
 *
 */
interface FluytManager {
    /**
     * Marker with no members. It types MaterialConfig's stored fetch callback so any of the four
     * callbacks below fits, and getFetchCallback casts it back to the concrete one.
     */
    interface IFetchCallBack
    /**
     * Each of these four callbacks gets either onSuccess with a loaded material of its own form or
     * onFailed with no reason attached.
     */
    interface OnStripMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IStripMaterial)
        fun onFailed()
    }

    interface OnIncentiveMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IIncentiveMaterial)
        fun onFailed()
    }

    interface OnPopupMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IPopupMaterial)
        fun onFailed()
    }

    interface OnEmbeddedMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IEmbeddedMaterial)
        fun onFailed()
    }

    /**
     * Callback form of checkCanLoad with three outcomes, where token failure is reported apart
     * from a general error.
     */
    interface OnCheckCanLoadCallBack {
        fun OnSuccess()
        fun OnError()
        fun OnTokenFail()
    }

    companion object {
        /**
         * Each status value is computed once, when the companion loads, by passing a literal
         * through StringFog.decrypt rather than being written as plain text.
         */
        val CHECK_SHOW_STATUS_SUCCESS = StringFog.decrypt("")
        val CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE = StringFog.decrypt("")
        val CHECK_SHOW_STATUS_WKBASE_INITIALIZING = StringFog.decrypt("")
        val CHECK_SHOW_STATUS_NO_TOKEN = StringFog.decrypt("")
    }

    fun init()

    fun destroy(material: IMaterial?)

    /**
     * Unlike the checkCanLoad family below, which takes no ad space, this check is per ad space.
     */
    fun isShowable(adSpace: Int): Boolean

    /**
     * One check in three forms: a reason string, a plain Boolean, and a callback with three
     * outcomes.
     */
    fun checkCanLoadWithReason(): String

    fun checkCanLoad(): Boolean

    fun checkCanLoad(callback: OnCheckCanLoadCallBack?)

    fun updateIcon()

    /**
     * The second overload omits the LoadMaterialCallBack, and this one also accepts null for it.
     */
    fun requestMaterialBySourceName(adSpace: Int, callback: LoadMaterialCallBack?)

    fun requestMaterialBySourceName(adSpace: Int)

    fun startAutoCache(adSpace: Int)

    fun stopAutoCache(adSpace: Int)

    fun finishRequest(adSpace: Int)

    fun finish(adSpace: Int)

    fun hasCache(adSpace: Int): Boolean

    /**
     * Nullable and mutable, so implementations must give both a getter and a setter, and readers
     * must handle null.
     */
    var userSwitches:WKBaseUserSwitches?
    fun showIncentive(adSpace: Int, listener: IIncentiveMaterialListener)
    /**
     * Incentive overloads grow in steps: listener only, then a fetch callback, then click and
     * close listeners, then a debug flag. The same ladder repeats below with a Context first, and
     * a bare adSpace form comes last.
     */
    fun showIncentive(
        adSpace: Int,
        listener: IIncentiveMaterialListener, callback: OnIncentiveMaterialFetchCallback
    )

    fun showIncentive(
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: OnIncentiveMaterialFetchCallback
    )

    fun showIncentive(
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: OnIncentiveMaterialFetchCallback,
        debug: Boolean
    )

    fun showIncentive(context: Context, adSpace: Int)

    fun showIncentive(
        context: Context,
        adSpace: Int, listener: IIncentiveMaterialListener
    )

    fun showIncentive(
        context: Context,
        adSpace: Int, listener: IIncentiveMaterialListener,
        callback: OnIncentiveMaterialFetchCallback
    )

    fun showIncentive(
        context: Context,
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: OnIncentiveMaterialFetchCallback
    )

    fun showIncentive(
        context: Context,
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: OnIncentiveMaterialFetchCallback,
        debug: Boolean
    )

    fun showIncentive(adSpace: Int)
    /**
     * Returns a material or null directly, whereas the ByNet form on the next line reports through
     * a callback that, unlike the other ByNet methods, may be null.
     */
    fun fetchIncentiveMaterial(adSpace: Int): IIncentiveMaterial?
    fun fetchIncentiveMaterialByNet(adSpace: Int, callback: OnIncentiveMaterialFetchCallback?)
    fun showStrip(adSpace: Int, parent: ViewGroup)
    fun showStrip(adSpace: Int, parent: ViewGroup, callback: OnStripMaterialFetchCallback)

    fun showStrip(
        adSpace: Int,
        parent: ViewGroup,
        clickListener: OnMaterialClickListener,
        callback: OnStripMaterialFetchCallback
    )

    fun showStrip(
        adSpace: Int,
        parent: ViewGroup,
        clickListener: OnMaterialClickListener,
        callback: OnStripMaterialFetchCallback,
        debug: Boolean
    )

    fun fetchStripMaterial(adSpace: Int): IStripMaterial?
    fun fetchStripMaterialByNet(adSpace: Int, callback: OnStripMaterialFetchCallback)
    /**
     * Popup overloads need no container. The single-callback form accepts a null callback, while
     * the longer ones require one.
     */
    fun showMaterialByPopup(adSpace: Int)
    fun showMaterialByPopup(adSpace: Int, callback: OnPopupMaterialFetchCallback?)

    fun showMaterialByPopup(
        adSpace: Int,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback
    )

    fun showMaterialByPopup(
        adSpace: Int,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback,
        debug: Boolean
    )

    fun fetchPopupMaterial(adSpace: Int): IPopupMaterial?
    fun fetchPopupMaterialByNet(adSpace: Int, callback: OnPopupMaterialFetchCallback)
    /**
     * There are two embedded rendering paths. UseTemplate draws with an ArmadaViewCompat and an
     * ITemplate, while UseWKBase fills a WKBaseMaterialViewCompat with a caller-supplied
     * ICustomMaterialView such as DefaultCustomMaterialView. Each path has overloads keyed by
     * adSpace and overloads taking an IEmbeddedMaterial already in hand.
     */
    fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate
    )

    /**
     * This overload and the material-based UseWKBase overloads accept null view arguments, while
     * the adSpace overloads with a callback require them.
     */
    fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat?,
        customView: ICustomMaterialView?
    )

    fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        viewCompat: ArmadaViewCompat,
        template: ITemplate
    )

    fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener
    )

    fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        viewCompat: WKBaseMaterialViewCompat?,
        customView: ICustomMaterialView?
    )

    fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        callback: OnEmbeddedMaterialFetchCallback
    )

    fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        viewCompat: WKBaseMaterialViewCompat?,
        customView: ICustomMaterialView?,
        clickListener: OnMaterialClickListener
    )

    fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        clickListener: OnMaterialClickListener,
        callback: OnEmbeddedMaterialFetchCallback
    )

    fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        ratio: Float,
        clickListener: OnMaterialClickListener,
        callback: OnEmbeddedMaterialFetchCallback
    )

    fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        ratio: Float,
        clickListener: OnMaterialClickListener,
        callback: OnEmbeddedMaterialFetchCallback,
        debug: Boolean
    )

    fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        callback: OnEmbeddedMaterialFetchCallback
    )

    fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener,
        callback: OnEmbeddedMaterialFetchCallback
    )

    fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener,
        callback: OnEmbeddedMaterialFetchCallback,
        debug: Boolean
    )

    /**
     * This setClickableView also takes an IMaterialLoaderType, which may be null. Both forms
     * accept a null view list.
     */
    fun setClickableView(adSpace: Int, loaderType: IMaterialLoaderType?, views: List<MaterialViewElement>?, clickable: Boolean)
    /**
     * This gives at most one material, while fetchEmbeddedMaterials gives a mutable list or null.
     */
    fun fetchEmbeddedMaterial(adSpace: Int): IEmbeddedMaterial?
    fun fetchEmbeddedMaterials(adSpace: Int): MutableList<IEmbeddedMaterial>?
    fun setClickableView(adSpace: Int, views: List<MaterialViewElement>?, clickable: Boolean)
    fun fetchEmbeddedMaterialByNet(adSpace: Int, callback: OnEmbeddedMaterialFetchCallback)

    fun fluytShown(): Boolean
    fun appendBlockUsage(blockUsage: Map<String, Any?>)

    /**
     * Both handles are nullable, so callers must check them before use.
     */
    val armada: IArmada?
    val armadaManager: IArmadaManager?

    fun findMaterialConfigById(id: Int): MaterialConfig?

    fun findMaterialById(id: Int?):AccountConfig.MaterialBean?
}
