/*
 * Wraps a banner impl for the host: addStrip puts the platform's banner into a container, resume
 * and pause pass through to the impl, and each load the impl reports updates refreshSuccess and
 * goes to the refresh listener. A container the impl refuses counts as a failed load with the
 * message not added. The listener must be set before addStrip to hear that failure, and destroy
 * drops it before the impl is destroyed.
 */
package com.gardavio.android.armada.core

import android.view.ViewGroup
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.IStripMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.utility.TimeUtil

/**
 * A strip (banner) material: the platform's banner view goes into the host's container and refreshes there; its
 * refresh listener hears each load.
 */
class StripLoader(placementInfo: PlacementInfo, materialImpl: MaterialImpl, placementId: String?, count: Int) :
    BaseMaterial(placementInfo, materialImpl, TimeUtil.now(), placementInfo.placementId), IStripMaterial,
    IStripMaterialImplListener {

    /**
     * Construction throws ClassCastException for an impl that is not a strip impl.
     */
    private val stripImpl = materialImpl as StripMaterialImpl
    /**
     * A null config id is kept as an empty string.
     */
    private var stripPlacementId = placementId ?: ""
    /**
     * Reflects only the latest load: a success after a failure sets it back to true.
     */
    private var refreshSuccess = false
    private var refreshListener: StripRefreshListener? = null

    var materialCount = count
    var displayMode = 0
    val space: Int get() = materialSpace

    /** A banner has no call-to-action text. */
    val ctaText: String? = null

    init {
        stripImpl.setStripMaterialImplListener(this)
    }

    override fun getPlacementId(): String = stripPlacementId

    override fun setPlacementId(id: String) {
        stripPlacementId = id
    }

    override fun getMaterialIndex(): Int = getIndex()

    override fun isRefreshSuccess(): Boolean = refreshSuccess

    fun onShown() {
        markShown()
    }

    override fun addStrip(container: ViewGroup) {
        if (!stripImpl.addStrip(container)) {
            stripFailed("not added")
        }
    }

    override fun resume() {
        stripImpl.resume()
    }

    override fun pause() {
        stripImpl.pause()
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        refreshListener = listener
    }

    override fun stripLoaded() {
        refreshSuccess = true
        refreshListener?.onStripLoaded()
    }

    override fun stripFailed(message: String) {
        refreshSuccess = false
        refreshListener?.onStripFailed(message)
    }

    override fun destroy() {
        refreshListener = null
        super.destroy()
    }
}
