/*
 * Holds the state tied to one ad space: the ad space, the click, close and incentive listener
 * proxies, the fetch callback, and the views and context used for display. Context and view
 * holders are kept through weak references, so this record never keeps them alive. The custom view
 * and proxies are held strongly until clear releases them. The fetch callback is stored as the
 * marker type and cast back on read.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import java.lang.ref.WeakReference

/**
 * ad 相关
 *
 */
class MaterialConfig(
    var adSpace: Int,
    var materialClickListenerProxy: OnMaterialClickListenerProxy?,
    var materialCloseListenerProxy: OnMaterialCloseListenerProxy?,
    private var fetchCallback: FluytManager.IFetchCallBack?
) {

    private var materialIncentiveListenerProxy: OnMaterialIncentiveListenerProxy? = null

    fun getMaterialIncentiveListener(): IIncentiveMaterialListener? {
        return materialIncentiveListenerProxy
    }

    /**
     * The cast is unchecked, so T must match the callback type that was stored. A mismatch
     * surfaces where the result is used, not here.
     */
    fun <T : FluytManager.IFetchCallBack> getFetchCallback(): T? {
        return this.fetchCallback as T?
    }

    fun setFetchCallback(fetchCallback: FluytManager.IFetchCallBack) {
        this.fetchCallback = fetchCallback
    }

    private var contextReference: WeakReference<Context?>? = null
    var context: Context?
        get() {
            return this.contextReference?.get()
        }
        set(context) {
            // A null context is wrapped too, so after a null set the getter returns null through
            // an empty reference.
            this.contextReference = WeakReference<Context?>(context)
        }

    fun setMaterialIncentiveListener(materialIncentiveListenerProxy: OnMaterialIncentiveListenerProxy) {
        this.materialIncentiveListenerProxy = materialIncentiveListenerProxy
    }

    var materialViewCompat: WeakReference<ArmadaViewCompat>? = null
    var parentView: WeakReference<ViewGroup>? = null
    fun getArmadaViewCompat(): ArmadaViewCompat? {
        return materialViewCompat?.get()
    }

    fun setMaterialViewCompat(armadaViewCompat: ArmadaViewCompat) {
        this.materialViewCompat = WeakReference(armadaViewCompat)
    }

    var customMaterialView: ICustomMaterialView? = null

    private var wkBaseMaterialViewCompatRef: WeakReference<WKBaseMaterialViewCompat?>? = null
    fun getWKBaseMaterialViewCompat(): WKBaseMaterialViewCompat? {
        return wkBaseMaterialViewCompatRef?.get()
    }

    fun setWKBaseMaterialViewCompat(compat: WKBaseMaterialViewCompat?) {
        wkBaseMaterialViewCompatRef = WeakReference(compat)
    }

    fun getParentGroup(): ViewGroup? {
        return parentView?.get()
    }

    fun setParentView(group: ViewGroup) {
        parentView = WeakReference(group)
    }

    /**
     * Sets adSpace to -1 and clears each listener proxy before dropping it. The weak references
     * are emptied in place rather than nulled, so every getter returns null afterwards.
     */
    fun clear() {
        adSpace = -1
        fetchCallback = null
        materialClickListenerProxy?.let {
            it.clearListener()
            materialClickListenerProxy = null
        }
        materialCloseListenerProxy?.let {
            it.clearListener()
            materialCloseListenerProxy = null
        }
        materialIncentiveListenerProxy?.let {
            it.clearListener()
            materialIncentiveListenerProxy = null
        }
        contextReference?.clear()
        materialViewCompat?.clear()
        wkBaseMaterialViewCompatRef?.clear()
        customMaterialView?.let {
            customMaterialView = null
        }
        parentView?.clear()
    }
}
