package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.impl.IMaterialImplListener
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.sdk.impression.ImpressionItem
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.utility.TimeUtil
import java.util.Observable
import java.util.Observer

/**
 * A material: it wraps a platform's MaterialImpl, tracks when it is shown and closed, relays its click and close to
 * the host's listeners, counts its impressions and clicks in the policy limits, and matches a popup's impression
 * against the activities ImpressionMonitor sees.
 */
open class BaseMaterial(
    val placementInfo: PlacementInfo,
    val materialImpl: MaterialImpl,
    var requestTime: Long,
    private val space: Int
) : IMaterial, IMaterialImplListener, Observer {

    /** The impression of a popup, as it is matched with its activity. */
    class Holder(val impression: ImpressionItem)

    var placementTag: String? = null
    var loaderType: IMaterialLoaderType? = null
    var holder: Holder? = null
    val materialTag: String = "armada_" + space + "_" + System.identityHashCode(this)
    val loadTime: Long = TimeUtil.now()

    /** When the material expires: its platform's valid time after it loaded. */
    val expireTime: Long
        get() = loadTime + (materialImpl.getValidTime().takeIf { it > 0 } ?: materialImpl.getDefaultExpireTime())

    /** A material that is being shown does not expire. */
    val isExpired: Boolean
        get() = !showing && TimeUtil.now() > expireTime

    /** Tells the slot that handed the material out that it has closed. */
    var closeHook: (() -> Unit)? = null

    private var showing = false
    private var shown = false
    private var closed = false
    private var shownTime = 0L
    private var backup = false
    private var total = 0
    private var index = 0
    private var slotNames: String? = null
    private var clickListener: OnMaterialClickListener? = null
    private var closeListener: OnMaterialCloseListener? = null

    init {
        materialImpl.setMaterialImplListener(this)
    }

    override fun getMaterialSpace(): Int = space

    override fun getMaterialType(): Int = materialImpl.getMaterialType()

    /** The platform placement (ad unit) the material came from. */
    fun getPlacementKey(): String? = materialImpl.placement

    fun setBackup(backup: Boolean) {
        this.backup = backup
    }

    fun setTotal(total: Int) {
        this.total = total
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun getIndex(): Int = index

    fun setSlotNames(names: String?) {
        slotNames = names
    }

    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        clickListener = listener
    }

    override fun setOnMaterialCloseListener(listener: OnMaterialCloseListener) {
        closeListener = listener
    }

    /** Set while a show of the material is under way. */
    open fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    /**
     * The material is on screen: one impression, counted once, and recorded for the material that a loader loaded
     * (a popup form of another material has no loader: the material it carries records it).
     */
    fun markShown() {
        if (shown) return
        shown = true
        shownTime = TimeUtil.now()
        val loader = loaderType ?: return
        recordPolicy(PolicyEvent.Impression)
        val data = HashMap<String, Any>()
        data["space"] = space
        data["type"] = getMaterialType()
        data["loader"] = loader.typeName
        data["placement"] = placementTag ?: ""
        data["backup"] = backup
        data["index"] = index
        data["total"] = total
        data["slots"] = slotNames ?: ""
        ArmadaManager.sDataCollect?.recordData("armada_shown", data)
    }

    private fun recordPolicy(event: PolicyEvent) {
        val type = loaderType?.typeName ?: return
        val pkg = ArmadaManager.sHostContext?.packageName ?: ""
        ArmadaManager.sPolicyControl?.recordEvent(event, type, pkg, space, placementTag ?: "")
    }

    override fun onClick() {
        recordPolicy(PolicyEvent.Click)
        val window = loaderType?.let { ArmadaManager.sPolicyControl?.getFastClickWindow(it.typeName) } ?: 0L
        if (shownTime > 0 && TimeUtil.now() - shownTime < window * 1000) {
            recordPolicy(PolicyEvent.FastClick)
        }
        clickListener?.onMaterialClick()
    }

    override fun onSSPShown() {
        markShown()
    }

    override fun onClose() {
        if (closed) return
        closed = true
        showing = false
        ImpressionMonitor.instance.deleteObserver(this)
        closeListener?.onMaterialClose()
        closeHook?.invoke()
    }

    /** True once the impression is matched; a material that is no popup matches at once. */
    open fun matchImpression(state: ImpressionMonitor.ImpressionState): Boolean = true

    override fun update(o: Observable?, arg: Any?) {
        if (arg is ImpressionMonitor.ImpressionState && matchImpression(arg)) {
            ImpressionMonitor.instance.deleteObserver(this)
        }
    }

    /** An AdMob popup is matched with the activity it opens: its impression starts now. */
    fun loadAdmobPopup() {
        holder = Holder(ImpressionItem(
            id = materialTag, name = placementInfo.name, type = getMaterialType(), source = loaderType?.typeName ?: "",
            placement = getPlacementKey() ?: "", startTime = TimeUtil.now()
        ))
        ImpressionMonitor.instance.addObserver(this)
    }

    /** A new show of the popup starts. */
    fun resetPopupState() {
        showing = true
        closed = false
    }

    fun onPopupShown() {
        markShown()
    }

    /** The popup's activity is found: its impression is kept until it is reported. */
    fun onActivityMatched() {
        holder?.let {
            it.impression.isLoaded = true
            markShown()
        }
    }

    override fun destroy() {
        ImpressionMonitor.instance.deleteObserver(this)
        materialImpl.destroy()
    }
}
