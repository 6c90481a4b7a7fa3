/*
 * Singleton registered with wwkk.Ext that fronts Fluyt's armada manager. It creates sources from
 * the account config, reports whether loading may start, and shows incentive, strip, popup and
 * embedded materials. Show overloads that take an ad space pass into one private builder per kind.
 * Each builder wraps the listeners in proxies, builds a MaterialConfig and hands it, with a show
 * lambda, to showOrRequest. mMaterialConfigs keeps the latest config per space, and load callbacks
 * compare against it by identity. So if a space is shown again before its load ends, only the
 * newest show displays or reports failure.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.wwkk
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
import com.gardavio.android.armada.utility.ArmadaUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * The host's ad API behind wwkk.fluyt(), over Fluyt's armada.
 *
 * A show finds the material in the cache; without one it keeps the space's [MaterialConfig], requests the
 * space and shows the material once it has loaded.
 */
class FluytManagerImpl private constructor() : FluytManager {

    companion object {
        @Volatile
        private var instance: FluytManagerImpl? = null

        fun registerInstance() {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside the lock stops two racing threads from each creating
            // one. Every call registers the same instance again.
            wwkk.Ext.setFluytManager(instance ?: synchronized(this) {
                instance ?: FluytManagerImpl().also { instance = it }
            })
        }

        /** Values of AccountConfig.MaterialBean.type; any other type is a popup. */
        const val TYPE_EMBEDDED = "embedded"
        const val TYPE_STRIP = "strip"
        const val TYPE_INCENTIVE = "incentive"
    }

    /**
     * Result of loadState; the checkCanLoad methods translate it into FluytManager's status
     * strings and callbacks.
     */
    private enum class LoadState { SUCCESS, INITIALIZING, NETWORK_UNAVAILABLE, NO_TOKEN }

    /**
     * Holds the latest MaterialConfig per ad space. showOrRequest writes it, load callbacks
     * compare against it by identity, findMaterialConfigById reads it and finish removes it.
     * ConcurrentHashMap lets these run on different threads without extra locking.
     */
    private val mMaterialConfigs = ConcurrentHashMap<Int, MaterialConfig>()

    override var userSwitches: WKBaseUserSwitches? = null

    /**
     * Read from Fluyt on every access rather than cached; armadaManager below works the same way.
     */
    override val armada: IArmada
        get() = Fluyt.armada

    override val armadaManager: IArmadaManager
        get() = Fluyt.armadaManager

    /** Creates the source of each material of the account config, by its type. */
    override fun init() {
        // Only materials accepted by AccountConfig.isMaterialCanUse get a source, keyed by their
        // davinciId, which findMaterialById also matches against.
        for (material in accountMaterials().filter { AccountConfig.isMaterialCanUse(it) }) {
            val space = material.davinciId
            // Any type other than the three constants gets a popup source.
            when (material.type) {
                // loadCount is text: "3" gives 3, while a missing or non-numeric value falls back
                // to 1.
                TYPE_EMBEDDED -> armadaManager.createEmbeddedSource(space, material.loadCount?.toIntOrNull() ?: 1)
                TYPE_STRIP -> armadaManager.createStripSource(space)
                TYPE_INCENTIVE -> armadaManager.createIncentiveSource(space)
                else -> armadaManager.createPopupSource(space)
            }
        }
    }

    private fun accountMaterials(): List<AccountConfig.MaterialBean> {
        // No material block yields an empty list. Otherwise the fixed slots enter, enterskip, exit
        // and resume come first, skipping nulls, then the others list; this is the order
        // findMaterialById searches.
        val materials = wwkk.account().material ?: return emptyList()
        return listOfNotNull(materials.enter, materials.enterskip, materials.exit, materials.resume) +
            materials.others.orEmpty()
    }

    override fun destroy(material: IMaterial?) {
        material?.destroy()
    }

    override fun isShowable(adSpace: Int): Boolean = armadaManager.isShowable(adSpace)

    /**
     * Checks run in order and the first failure wins. For example, status NONE with no network and
     * an empty token reports INITIALIZING.
     */
    private fun loadState(): LoadState {
        val status = wwkk.initStatus()
        return when {
            status == null || status == wwkk.WKBaseInitStatus.NONE -> LoadState.INITIALIZING
            !ArmadaUtils.isAvailable(wwkk.app()) -> LoadState.NETWORK_UNAVAILABLE
            // Only emptiness is checked, not the token's content.
            wwkk.getToken().isEmpty() -> LoadState.NO_TOKEN
            else -> LoadState.SUCCESS
        }
    }

    /**
     * The when covers every LoadState without an else, so adding a state fails to compile until it
     * is mapped here.
     */
    override fun checkCanLoadWithReason(): String = when (loadState()) {
        LoadState.SUCCESS -> FluytManager.CHECK_SHOW_STATUS_SUCCESS
        LoadState.INITIALIZING -> FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        LoadState.NETWORK_UNAVAILABLE -> FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        LoadState.NO_TOKEN -> FluytManager.CHECK_SHOW_STATUS_NO_TOKEN
    }

    override fun checkCanLoad(): Boolean = loadState() == LoadState.SUCCESS

    /**
     * Only NO_TOKEN has its own callback; INITIALIZING and NETWORK_UNAVAILABLE both reach OnError.
     * With a null callback the state is still computed, but nobody is told.
     */
    override fun checkCanLoad(callback: FluytManager.OnCheckCanLoadCallBack?) {
        when (loadState()) {
            LoadState.SUCCESS -> callback?.OnSuccess()
            LoadState.NO_TOKEN -> callback?.OnTokenFail()
            else -> callback?.OnError()
        }
    }

    /** Nothing of the SDK shows an icon of its own, so there is none to update. */
    override fun updateIcon() {
    }

    override fun requestMaterialBySourceName(adSpace: Int, callback: LoadMaterialCallBack?) {
        // requestThen relies on this callback receiving onFinished or onFailed when the request
        // ends.
        armadaManager.requestMaterial(adSpace, callback)
    }

    override fun requestMaterialBySourceName(adSpace: Int) {
        requestMaterialBySourceName(adSpace, null)
    }

    override fun startAutoCache(adSpace: Int) {
        armadaManager.startAutoCache(adSpace)
    }

    override fun stopAutoCache(adSpace: Int) {
        armadaManager.stopAutoCache(adSpace)
    }

    override fun finishRequest(adSpace: Int) {
        armadaManager.finishRequest(adSpace)
    }

    /** Ends the space's request and drops the listeners and views kept for its show. */
    override fun finish(adSpace: Int) {
        finishRequest(adSpace)
        // With the config gone, a load still pending for this space finds no matching config, so
        // it neither shows nor reports failure.
        mMaterialConfigs.remove(adSpace)?.clear()
    }

    override fun hasCache(adSpace: Int): Boolean = armadaManager.hasCache(adSpace)

    /** Requests [adSpace]; once loaded, [fetched] takes the material and tells whether there was one. */
    private fun requestThen(adSpace: Int, fetched: () -> Boolean, failed: () -> Unit) {
        // A load that finishes with nothing to fetch takes the same failed path as a failed load.
        requestMaterialBySourceName(adSpace, object : LoadMaterialCallBack {
            override fun onFinished() {
                if (!fetched()) failed()
            }

            override fun onFailed() {
                failed()
            }
        })
    }

    /**
     * show receives the config and returns true only when it fetched a material and displayed it.
     * The same lambda serves both the cache try and the post-load try.
     */
    private fun showOrRequest(config: MaterialConfig, debug: Boolean, show: (MaterialConfig) -> Boolean) {
        val adSpace = config.adSpace
        // put returns the config of an earlier show of this space, which is cleared at once. That
        // show's pending load will no longer match and stays silent.
        mMaterialConfigs.put(adSpace, config)?.clear()
        // On a cache hit no request is made, and the config stays in the map until finish or the
        // next show of the space.
        if (show(config)) {
            if (debug) wwkk.log("space $adSpace shown from the cache")
            return
        }
        if (debug) wwkk.log("space $adSpace has no cache, requesting")
        // After the load, a replaced config counts as handled, so no failure is reported for it.
        // For the current config, show tries the cache again, and false runs the failure branch.
        requestThen(adSpace, { mMaterialConfigs[adSpace] !== config || show(config) }, {
            if (debug) wwkk.log("space $adSpace failed to load")
            // Failure is reported only while this config is still the current one. The callback is
            // chosen by its runtime type among the four fetch-callback interfaces; a null callback
            // or any other type gets no report.
            if (mMaterialConfigs[adSpace] === config) {
                when (val callback = config.getFetchCallback<FluytManager.IFetchCallBack>()) {
                    is FluytManager.OnIncentiveMaterialFetchCallback -> callback.onFailed()
                    is FluytManager.OnStripMaterialFetchCallback -> callback.onFailed()
                    is FluytManager.OnPopupMaterialFetchCallback -> callback.onFailed()
                    is FluytManager.OnEmbeddedMaterialFetchCallback -> callback.onFailed()
                }
            }
        })
    }

    /**
     * Listeners are wrapped in proxies even when null, so every config carries proxy objects for
     * the show lambdas to attach.
     */
    private fun newConfig(
        adSpace: Int,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.IFetchCallBack?
    ) = MaterialConfig(
        adSpace, OnMaterialClickListenerProxy(clickListener), OnMaterialCloseListenerProxy(closeListener), callback
    )

    // Incentive

    private fun incentive(
        context: Context,
        adSpace: Int,
        listener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?,
        debug: Boolean
    ) {
        val config = newConfig(adSpace, clickListener, closeListener, callback)
        // Kept on the config so a material that loads later is shown from this context; if the
        // context is null at show time, the application context is used.
        config.context = context
        config.setMaterialIncentiveListener(OnMaterialIncentiveListenerProxy(listener))
        showOrRequest(config, debug) {
            // No cached material: returning false makes showOrRequest request the space, or report
            // failure after a load.
            val material = fetchIncentiveMaterial(it.adSpace) ?: return@showOrRequest false
            // Listeners are attached before show so that events raised during it reach the
            // proxies.
            material.setOnMaterialClickListener(it.materialClickListenerProxy)
            material.setOnMaterialCloseListener(it.materialCloseListenerProxy)
            material.setIncentiveMaterialListener(it.getMaterialIncentiveListener())
            material.show(it.context ?: wwkk.app())
            // onSuccess comes after the show has started and receives the shown material.
            it.getFetchCallback<FluytManager.OnIncentiveMaterialFetchCallback>()?.onSuccess(material)
            true
        }
    }

    /**
     * Overloads without a Context show from the application context; missing listeners and
     * callbacks are passed as null, and debug as false.
     */
    override fun showIncentive(adSpace: Int, listener: IIncentiveMaterialListener) {
        incentive(wwkk.app(), adSpace, listener, null, null, null, false)
    }

    override fun showIncentive(
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        callback: FluytManager.OnIncentiveMaterialFetchCallback
    ) {
        incentive(wwkk.app(), adSpace, listener, null, null, callback, false)
    }

    override fun showIncentive(
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnIncentiveMaterialFetchCallback
    ) {
        incentive(wwkk.app(), adSpace, listener, clickListener, closeListener, callback, false)
    }

    override fun showIncentive(
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnIncentiveMaterialFetchCallback,
        debug: Boolean
    ) {
        incentive(wwkk.app(), adSpace, listener, clickListener, closeListener, callback, debug)
    }

    override fun showIncentive(context: Context, adSpace: Int) {
        incentive(context, adSpace, null, null, null, null, false)
    }

    override fun showIncentive(context: Context, adSpace: Int, listener: IIncentiveMaterialListener) {
        incentive(context, adSpace, listener, null, null, null, false)
    }

    override fun showIncentive(
        context: Context,
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        callback: FluytManager.OnIncentiveMaterialFetchCallback
    ) {
        incentive(context, adSpace, listener, null, null, callback, false)
    }

    override fun showIncentive(
        context: Context,
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnIncentiveMaterialFetchCallback
    ) {
        incentive(context, adSpace, listener, clickListener, closeListener, callback, false)
    }

    override fun showIncentive(
        context: Context,
        adSpace: Int,
        listener: IIncentiveMaterialListener,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnIncentiveMaterialFetchCallback,
        debug: Boolean
    ) {
        incentive(context, adSpace, listener, clickListener, closeListener, callback, debug)
    }

    override fun showIncentive(adSpace: Int) {
        incentive(wwkk.app(), adSpace, null, null, null, null, false)
    }

    override fun fetchIncentiveMaterial(adSpace: Int): IIncentiveMaterial? = armadaManager.fetchIncentiveMaterial(adSpace)

    override fun fetchIncentiveMaterialByNet(
        adSpace: Int,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        // Fetches without showing and stores no config, so no identity check applies. ?.also hands
        // a material to onSuccess, and != null tells requestThen whether one existed. With a null
        // callback, a fetched material reaches nobody.
        requestThen(adSpace, { fetchIncentiveMaterial(adSpace)?.also { callback?.onSuccess(it) } != null }) {
            callback?.onFailed()
        }
    }

    // Strip

    private fun strip(
        adSpace: Int,
        parent: ViewGroup,
        clickListener: OnMaterialClickListener?,
        callback: FluytManager.OnStripMaterialFetchCallback?,
        debug: Boolean
    ) {
        // Strips take no close listener, so the close proxy wraps null.
        val config = newConfig(adSpace, clickListener, null, callback)
        // The parent is kept on the config so a strip that loads later goes into the same
        // container.
        config.setParentView(parent)
        showOrRequest(config, debug) {
            val material = fetchStripMaterial(it.adSpace) ?: return@showOrRequest false
            material.setOnMaterialClickListener(it.materialClickListenerProxy)
            // Without a parent group at show time the strip is not added, but onSuccess still
            // fires and the show counts as done.
            it.getParentGroup()?.let { group -> material.addStrip(group) }
            it.getFetchCallback<FluytManager.OnStripMaterialFetchCallback>()?.onSuccess(material)
            true
        }
    }

    override fun showStrip(adSpace: Int, parent: ViewGroup) {
        strip(adSpace, parent, null, null, false)
    }

    override fun showStrip(adSpace: Int, parent: ViewGroup, callback: FluytManager.OnStripMaterialFetchCallback) {
        strip(adSpace, parent, null, callback, false)
    }

    override fun showStrip(
        adSpace: Int,
        parent: ViewGroup,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnStripMaterialFetchCallback
    ) {
        strip(adSpace, parent, clickListener, callback, false)
    }

    override fun showStrip(
        adSpace: Int,
        parent: ViewGroup,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnStripMaterialFetchCallback,
        debug: Boolean
    ) {
        strip(adSpace, parent, clickListener, callback, debug)
    }

    override fun fetchStripMaterial(adSpace: Int): IStripMaterial? = armadaManager.fetchStripMaterial(adSpace)

    override fun fetchStripMaterialByNet(adSpace: Int, callback: FluytManager.OnStripMaterialFetchCallback) {
        // Same as the incentive network fetch, except that here the callback is non-null.
        requestThen(adSpace, { fetchStripMaterial(adSpace)?.also { callback.onSuccess(it) } != null }) {
            callback.onFailed()
        }
    }

    // Popup

    private fun popup(
        adSpace: Int,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnPopupMaterialFetchCallback?,
        debug: Boolean
    ) {
        // Popups need no context or container, so the config carries only the listeners and the
        // callback.
        showOrRequest(newConfig(adSpace, clickListener, closeListener, callback), debug) {
            val material = fetchPopupMaterial(it.adSpace) ?: return@showOrRequest false
            material.setOnMaterialClickListener(it.materialClickListenerProxy)
            material.setOnMaterialCloseListener(it.materialCloseListenerProxy)
            material.showAsPopup()
            it.getFetchCallback<FluytManager.OnPopupMaterialFetchCallback>()?.onSuccess(material)
            true
        }
    }

    override fun showMaterialByPopup(adSpace: Int) {
        popup(adSpace, null, null, null, false)
    }

    override fun showMaterialByPopup(adSpace: Int, callback: FluytManager.OnPopupMaterialFetchCallback?) {
        popup(adSpace, null, null, callback, false)
    }

    override fun showMaterialByPopup(
        adSpace: Int,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnPopupMaterialFetchCallback
    ) {
        popup(adSpace, clickListener, closeListener, callback, false)
    }

    override fun showMaterialByPopup(
        adSpace: Int,
        clickListener: OnMaterialClickListener,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnPopupMaterialFetchCallback,
        debug: Boolean
    ) {
        popup(adSpace, clickListener, closeListener, callback, debug)
    }

    override fun fetchPopupMaterial(adSpace: Int): IPopupMaterial? = armadaManager.fetchPopupMaterial(adSpace)

    override fun fetchPopupMaterialByNet(adSpace: Int, callback: FluytManager.OnPopupMaterialFetchCallback) {
        requestThen(adSpace, { fetchPopupMaterial(adSpace)?.also { callback.onSuccess(it) } != null }) {
            callback.onFailed()
        }
    }

    // Embedded, in an armada template

    private fun embeddedTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?,
        debug: Boolean
    ) {
        // The template is captured by the show lambda instead of the config; only the view compat
        // is stored there.
        val config = newConfig(adSpace, clickListener, null, callback)
        config.setMaterialViewCompat(viewCompat)
        showOrRequest(config, debug) {
            val material = fetchEmbeddedMaterial(it.adSpace) ?: return@showOrRequest false
            // Without a view compat nothing is bound, yet onSuccess still fires and the show
            // counts as done.
            it.getArmadaViewCompat()?.let { view ->
                showEmbeddedUseTemplate(material, view, template, it.materialClickListenerProxy!!)
            }
            it.getFetchCallback<FluytManager.OnEmbeddedMaterialFetchCallback>()?.onSuccess(material)
            true
        }
    }

    override fun showEmbeddedUseTemplate(adSpace: Int, viewCompat: ArmadaViewCompat, template: ITemplate) {
        embeddedTemplate(adSpace, viewCompat, template, null, null, false)
    }

    override fun showEmbeddedUseTemplate(material: IEmbeddedMaterial, viewCompat: ArmadaViewCompat, template: ITemplate) {
        // Binds with the template's placement and the shared armada; listeners already on the
        // material are left as they are.
        viewCompat.setMaterial(material, template.getPlacement(), armada)
    }

    override fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener
    ) {
        // The click listener is set before binding.
        material.setOnMaterialClickListener(clickListener)
        showEmbeddedUseTemplate(material, viewCompat, template)
    }

    override fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        embeddedTemplate(adSpace, viewCompat, template, null, callback, false)
    }

    override fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        embeddedTemplate(adSpace, viewCompat, template, clickListener, callback, false)
    }

    override fun showEmbeddedUseTemplate(
        adSpace: Int,
        viewCompat: ArmadaViewCompat,
        template: ITemplate,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback,
        debug: Boolean
    ) {
        embeddedTemplate(adSpace, viewCompat, template, clickListener, callback, debug)
    }

    // Embedded, in the host's own view

    private fun embeddedWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat?,
        view: ICustomMaterialView?,
        ratio: Float,
        clickListener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?,
        debug: Boolean
    ) {
        val config = newConfig(adSpace, clickListener, null, callback)
        config.setWKBaseMaterialViewCompat(viewCompat)
        // A positive ratio, such as 1.5f, wraps the view in WKBaseCustomViewWrapper. A ratio of 0
        // or less, or a null view, keeps the view as given; overloads without a ratio pass 0f.
        config.customMaterialView = if (view != null && ratio > 0f) WKBaseCustomViewWrapper(view, ratio) else view
        showOrRequest(config, debug) {
            val material = fetchEmbeddedMaterial(it.adSpace) ?: return@showOrRequest false
            // Unlike the template path, this runs even when the view compat or custom view is
            // null; the material overload then skips registration on a null compat.
            showEmbeddedUseWKBase(
                material, it.getWKBaseMaterialViewCompat(), it.customMaterialView, it.materialClickListenerProxy!!
            )
            it.getFetchCallback<FluytManager.OnEmbeddedMaterialFetchCallback>()?.onSuccess(material)
            true
        }
    }

    override fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat?,
        customView: ICustomMaterialView?
    ) {
        // Passes a ratio of 0f, so the custom view is used unwrapped.
        embeddedWKBase(adSpace, viewCompat, customView, 0f, null, null, false)
    }

    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        viewCompat: WKBaseMaterialViewCompat?,
        customView: ICustomMaterialView?
    ) {
        // A null compat makes this do nothing.
        viewCompat?.registerCustomMaterialView(customView, material)
    }

    override fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        embeddedWKBase(adSpace, viewCompat, view, 0f, null, callback, false)
    }

    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        viewCompat: WKBaseMaterialViewCompat?,
        customView: ICustomMaterialView?,
        clickListener: OnMaterialClickListener
    ) {
        material.setOnMaterialClickListener(clickListener)
        showEmbeddedUseWKBase(material, viewCompat, customView)
    }

    override fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        embeddedWKBase(adSpace, viewCompat, view, 0f, clickListener, callback, false)
    }

    override fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        ratio: Float,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        embeddedWKBase(adSpace, viewCompat, view, ratio, clickListener, callback, false)
    }

    override fun showEmbeddedUseWKBase(
        adSpace: Int,
        viewCompat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        ratio: Float,
        clickListener: OnMaterialClickListener,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback,
        debug: Boolean
    ) {
        embeddedWKBase(adSpace, viewCompat, view, ratio, clickListener, callback, debug)
    }

    override fun setClickableView(
        adSpace: Int,
        loaderType: IMaterialLoaderType?,
        views: List<MaterialViewElement>?,
        clickable: Boolean
    ) {
        // A null loader type falls back to the overload without a type; otherwise its typeName
        // selects the loader. Null views become an empty list in both paths.
        if (loaderType == null) {
            setClickableView(adSpace, views, clickable)
        } else {
            armadaManager.setClickableView(adSpace, loaderType.typeName, views.orEmpty(), clickable)
        }
    }

    /**
     * Passes 1 as the second argument and keeps only the first element; the result is null when
     * armada returns null or an empty list.
     */
    override fun fetchEmbeddedMaterial(adSpace: Int): IEmbeddedMaterial? = armadaManager.fetchEmbeddedMaterial(adSpace, 1)?.firstOrNull()

    /**
     * Calls armada without that argument and copies the result into a mutable list; a null result
     * stays null.
     */
    override fun fetchEmbeddedMaterials(adSpace: Int): MutableList<IEmbeddedMaterial>? =
        armadaManager.fetchEmbeddedMaterial(adSpace)?.toMutableList()

    override fun setClickableView(adSpace: Int, views: List<MaterialViewElement>?, clickable: Boolean) {
        armadaManager.setClickableView(adSpace, views.orEmpty(), clickable)
    }

    override fun fetchEmbeddedMaterialByNet(adSpace: Int, callback: FluytManager.OnEmbeddedMaterialFetchCallback) {
        requestThen(adSpace, { fetchEmbeddedMaterial(adSpace)?.also { callback.onSuccess(it) } != null }) {
            callback.onFailed()
        }
    }

    override fun fluytShown(): Boolean = armadaManager.isPopupShowing()

    override fun appendBlockUsage(blockUsage: Map<String, Any?>) {
        // Null values are dropped because the map sent to armada holds non-null values, so {a=1,
        // b=null} sends {a=1}.
        val data = HashMap<String, Any>()
        for ((key, value) in blockUsage) {
            if (value != null) data[key] = value
        }
        armadaManager.appendBlockData(data)
    }

    /**
     * Returns the config of the latest show of that space, or null after finish or before any
     * show.
     */
    override fun findMaterialConfigById(id: Int): MaterialConfig? = mMaterialConfigs[id]

    /**
     * Rebuilds the material list on every call and returns the first material whose davinciId
     * equals id, in accountMaterials order.
     */
    override fun findMaterialById(id: Int?): AccountConfig.MaterialBean? =
        accountMaterials().firstOrNull { it.davinciId == id }
}
