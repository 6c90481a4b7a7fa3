package com.gardavio.android.armada.loader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ILoadImplListener
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.MaterialSamplingReporter
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.CacheStateRecorder
import com.gardavio.android.armada.sdk.MaterialSlot
import com.gardavio.android.armada.sdk.PlacementInfo
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.utility.TimeUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Drives one LoadImpl (one loader type and placement of a space): it asks for materials until it keeps its capacity,
 * drops the expired ones, and tells its slot how each load ended. The policy limits may forbid a load.
 */
abstract class BaseLoader(
    private val placementInfo: PlacementInfo,
    private val loadImpl: LoadImpl,
    private val placementKey: String?,
    count: Int
) : ILoadImplListener {

    private val materials = CopyOnWriteArrayList<BaseMaterial>()
    private val handler by lazy { Handler(getLooper()) }
    private var listener: MaterialSlot? = null
    private var count = count
    private var payload: String? = null
    private var weight = 0.0
    private var autoCache = false
    private var autoCacheSupported = false
    private var limit = 0
    private var minValue = 0.0
    private var maxValue = 0.0
    private var delay = 0L
    private var interval = 0L
    private var maxCount = 0
    private var minCount = 0
    private var loading = false
    private var forbidden = false
    private var loadedTime = 0L
    private var requestTime = 0L

    /** The code of the last load: 0 when it succeeded. */
    var lastCode = 0
        private set
    var lastMessage = ""
        private set

    private val timeoutTask = Runnable {
        if (loading) {
            loadImpl.onTimeOut()
            onLoadFailed(TIMEOUT, "timeout")
        }
    }

    init {
        loadImpl.setLoadImplListener(this)
    }

    abstract fun getCapacity(): Int

    abstract fun createMaterial(material: MaterialImpl): BaseMaterial

    abstract fun countValid(): Int

    /** The looper the loads run on: the load's own, else one thread per loader type. */
    open fun getLooper(): Looper = loadImpl.getLooper() ?: HandlerThreadCache.getHandlerThread(getLoaderType()).looper

    fun getPlacement(): PlacementInfo = placementInfo

    fun getPlacementKey(): String? = placementKey

    fun getCount(): Int = count

    fun getLoadImpl(): LoadImpl = loadImpl

    fun getLoaderType(): IMaterialLoaderType = loadImpl.getLoaderType()

    fun getState(): IMaterialLoaderType = getLoaderType()

    fun typeName(): String = getLoaderType().typeName

    fun getName(): String = typeName() + "/" + (placementKey ?: "")

    fun getSource(): String = getLoaderType().platform.platformName

    /** The config weight, which orders the loaders of a slot. */
    fun getPriority(): Double = weight

    fun getGroup(): String? = listener?.groupName()

    fun getExtra(): String? = payload

    fun getCorpseKey(): String? = typeName()

    fun getCorpseTag(): String? = placementKey

    fun getMaterials(): MutableList<BaseMaterial> = materials

    /** Why the load can't run now, null when it can. */
    fun getErrorMessage(): String? = loadImpl.notMetCondition()

    fun matches(typeName: String, placement: String?): Boolean = typeName() == typeName && TextUtils.equals(placementKey, placement)

    fun setCount(count: Int) {
        this.count = count
    }

    fun setPayload(payload: String?) {
        this.payload = payload
    }

    fun setWeight(weight: Double) {
        this.weight = weight
    }

    fun setAutoCache(autoCache: Boolean) {
        this.autoCache = autoCache
    }

    fun setAutoCacheSupported(supported: Boolean) {
        autoCacheSupported = supported
    }

    /** At most this many materials are kept, when above 0. */
    fun setLimit(limit: Int) {
        this.limit = limit
    }

    /** The eCPM range a loaded material must fall in, when max is above 0. */
    fun setRange(min: Double, max: Double) {
        minValue = min
        maxValue = max
    }

    /** A load waits delay ms, and none follows the last within interval ms. */
    fun setTiming(delay: Long, interval: Long) {
        this.delay = delay
        this.interval = interval
    }

    /** A load asks for at most maxCount materials, and only while fewer than minCount are kept (each when above 0). */
    fun setBounds(maxCount: Int, minCount: Int) {
        this.maxCount = maxCount
        this.minCount = minCount
    }

    fun setListener(slot: MaterialSlot?) {
        listener = slot
    }

    fun isForbidden(): Boolean = forbidden

    fun isReady(): Boolean = readyCount() > 0

    /** The kept materials that have not expired. */
    fun readyCount(): Int = materials.count { !it.isExpired }

    fun materialCount(): Int = materials.size

    fun loadedTime(): Long = loadedTime

    /** When the first kept material expires, 0 when none is kept. */
    fun expireTime(): Long = materials.minOfOrNull { it.expireTime } ?: 0L

    fun cleanExpired() {
        materials.filter { it.isExpired }.forEach {
            materials.remove(it)
            it.destroy()
        }
    }

    /** Drops the kept materials; the next load asks anew. */
    fun refresh() {
        handler.removeCallbacks(timeoutTask)
        loading = false
        materials.forEach { it.destroy() }
        materials.clear()
    }

    /**
     * Loads for the slot, which hears onReady or onFailed on the loader's looper. Only the kept materials count when
     * onlyReady is set, when the loader keeps its capacity, within the interval since the last request, or for an auto
     * cache the loader takes no part in.
     */
    fun load(context: Context, requestType: MaterialRequestType, onlyReady: Boolean, extras: Map<String, Any>?) {
        cleanExpired()
        val kept = readyCount()
        val capacity = listOf(getCapacity(), limit, maxCount).filter { it > 0 }.minOrNull() ?: 0
        val wanted = minOf(capacity - kept, if (count > 0) count else capacity)
        val now = TimeUtil.now()
        val skipCache = requestType == MaterialRequestType.AT && !(autoCache && autoCacheSupported)
        if (onlyReady || skipCache || wanted <= 0 || (minCount in 1..kept) || (interval > 0 && now - requestTime < interval)) {
            handler.post { if (kept > 0) listener?.onReady() else if (!loading) listener?.onFailed() }
            return
        }
        if (loading) {
            return
        }
        val space = placementInfo.placementId
        val pkg = ArmadaManager.sHostContext?.packageName ?: ""
        val limits = HashMap<String, Any>()
        val policy = ArmadaManager.sPolicyControl
        forbidden = policy?.checkLimits(typeName(), space, pkg, placementKey ?: "", limits) == false
        if (forbidden) {
            limits["type"] = typeName()
            limits["space"] = space
            ArmadaManager.sDataCollect?.recordData("armada_forbidden", limits)
            handler.post { onLoadFailed(FORBIDDEN, "forbidden") }
            return
        }
        policy?.recordEvent(PolicyEvent.Request, typeName(), pkg, space, placementKey ?: "")
        loading = true
        val atFirst = requestTime == 0L
        requestTime = now
        loadImpl.setChoicePlacement(placementInfo.choicePlacement)
        val params = extras?.mapValues { it.value.toString() }
        handler.postDelayed({
            loadImpl.requestMaterial(context, wanted, atFirst, params)
            if (loadImpl.supportTimeOut()) {
                handler.postDelayed(timeoutTask, loadImpl.getMaxTimeOutTime())
            }
        }, delay)
    }

    /** Hands the material at index out to be shown; the slot hears it shown and, later, closed. */
    open fun display(context: Context, index: Int, removeAfterDisplay: Boolean) {
        val material = materials[index]
        material.setShowing(true)
        material.closeHook = { listener?.onClosed() }
        if (removeAfterDisplay) {
            materials.removeAt(index)
        }
        listener?.onShown()
    }

    /** Keeps a loaded material; false when it is not kept. */
    open fun addMaterial(material: MaterialImpl): Boolean {
        val created = createMaterial(material)
        created.loaderType = getLoaderType()
        created.placementTag = placementKey
        materials.add(created)
        return true
    }

    override fun onLoadSucceed(materialImpl: MaterialImpl) {
        onLoadSucceed(listOf(materialImpl))
    }

    override fun onLoadSucceed(implList: List<MaterialImpl>) {
        handler.removeCallbacks(timeoutTask)
        for (impl in implList) {
            if (addMaterial(impl)) {
                CacheStateRecorder.instance.markCached(placementInfo.placementId, typeName(), placementKey ?: "")
                if (impl is EmbeddedMaterialImpl) {
                    MaterialSamplingReporter.reportEmbeddedMaterial(impl)
                }
            }
        }
        val capacity = listOf(getCapacity(), limit, maxCount).filter { it > 0 }.minOrNull() ?: 0
        while (materials.size > capacity) {
            materials.removeAt(0).destroy()
        }
        loading = false
        loadedTime = TimeUtil.now()
        lastCode = 0
        lastMessage = ""
        listener?.onReady()
    }

    override fun onLoadFailed(throwable: Throwable) {
        onLoadFailed(ERROR, throwable.toString())
    }

    override fun onLoadFailed(message: String?) {
        onLoadFailed(ERROR, message)
    }

    override fun onLoadFailed(code: Int) {
        onLoadFailed(code, null)
    }

    override fun onLoadFailed(code: Int, message: String?) {
        handler.removeCallbacks(timeoutTask)
        loading = false
        lastCode = code
        lastMessage = message ?: ""
        listener?.onFailed()
    }

    /** A material whose eCPM falls out of the config's range is dropped. */
    override fun onEcpmUpdated(ecpm: Double) {
        if (maxValue > 0 && (ecpm < minValue || ecpm > maxValue) && materials.isNotEmpty()) {
            materials.removeAt(materials.size - 1).destroy()
        }
    }

    override fun onEcpmUpdateFailed() {
        recordErrorCode("ecpm", ERROR)
    }

    override fun recordErrorCode(message: String, code: Int) {
        val data = HashMap<String, Any>()
        data["type"] = typeName()
        data["space"] = placementInfo.placementId
        data["code"] = code
        data["message"] = message
        ArmadaManager.sDataCollect?.recordData("armada_load_error", data)
    }

    companion object {
        const val ERROR = -1
        const val TIMEOUT = -2
        const val FORBIDDEN = -3
    }
}
