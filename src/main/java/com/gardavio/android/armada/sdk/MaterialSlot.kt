package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.ElementFilter
import com.gardavio.android.armada.loader.BaseLoader

/**
 * One slot (group) of a space's config: it runs its loaders in parallel and reports back to its MaterialLoader.
 * A slot that still has nothing after delay seconds lets the next one start. In priority order the loaders serve
 * their materials as the config lists them, else as the Scheduler orders them; a slot that reloads automatically
 * refills once a material is handed out (autoReload) or closed (autoCache).
 */
open class MaterialSlot(
    placement: PlacementInfo,
    private val priority: Boolean,
    private val autoReload: Boolean,
    private val delay: Int,
    val handler: MaterialLoader,
    val loaders: List<BaseLoader>,
    private val maxSlots: Int,
    private val autoCache: Boolean
) {
    @Volatile
    var isBusy = false

    var isStarted = false

    val tag = "slot" + placement.placementId

    private var backup = false
    private var released = false
    private var readyReported = false
    private var outstanding = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private val slowCheck = Runnable {
        if (isPending() && !isReady()) handler.showNextSlot(this)
    }

    fun show(context: Context, paused: Boolean, type: MaterialRequestType, params: Map<String, Any>?) {
        load(context, paused, type, params)
    }

    open fun load(context: Context, onlyReady: Boolean, requestType: MaterialRequestType, extras: Map<String, Any>?) {
        if (isBusy) {
            return
        }
        val usable = loaders.filter {
            it.getState().canWork() && it.getErrorMessage() == null && (!onlyReady || it.isReady())
        }
        isStarted = true
        released = false
        readyReported = false
        isBusy = true
        if (usable.isEmpty()) {
            // pending until the caller has started the other slots, so that the next one is waited for
            Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                isBusy = false
                handler.advanceToNext(this, false)
            }
            return
        }
        synchronized(this) { outstanding = usable.size }
        usable.forEach {
            it.setListener(this)
            it.load(context, requestType, onlyReady, extras)
        }
        if (delay > 0 && isBusy) {
            mainHandler.postDelayed(slowCheck, delay * 1000L)
        }
    }

    private fun settle(): Boolean = synchronized(this) {
        outstanding = maxOf(0, outstanding - 1)
        if (outstanding == 0) isBusy = false
        !isBusy
    }

    open fun onReady() {
        val done = settle()
        if (released) return
        handler.onSlotUpdated(this)
        if (!readyReported) {
            readyReported = true
            handler.onSlotChanged(this, false)
        } else {
            handler.onSlotCompleted(this, false)
            // the slot has settled: its request is weighed again
            if (done) handler.onSlotChanged(this, false)
        }
    }

    open fun onFailed() {
        val done = settle()
        if (released) return
        handler.onSlotUpdated(this)
        if (done && !isReady()) {
            if (backup) handler.onSlotChanged(this, false) else handler.advanceToNext(this, false)
        } else if (done) {
            handler.onSlotChanged(this, false)
        }
    }

    open fun onShown() {
        if (autoReload) reload()
    }

    open fun onClosed() {
        if (autoCache) reload()
    }

    private fun reload() {
        val context = ArmadaManager.sHostContext ?: return
        if (!released) load(context, false, MaterialRequestType.RF, null)
    }

    fun groupName(): String? = loaders.joinToString(",") { it.typeName() }

    fun setBackup(backup: Boolean) {
        this.backup = backup
    }

    fun isBackup(): Boolean = backup

    fun release() {
        released = true
        isBusy = false
        mainHandler.removeCallbacks(slowCheck)
    }

    /** Stops waiting for the loaders still loading: the request ends with what the slots have. */
    fun refresh() {
        if (isBusy) {
            isBusy = false
            handler.onSlotChanged(this, true)
        }
    }

    fun cachedCount(): Int = loaders.sumOf { it.readyCount() }

    fun size(): Int = cachedCount()

    fun isReady(): Boolean = loaders.any { it.isReady() }

    fun isPending(): Boolean = isStarted && isBusy

    /** No loader of the slot can load. */
    fun isExhausted(): Boolean = loaders.none { it.getState().canWork() && it.getErrorMessage() == null }

    fun errorCode(): Int = loaders.lastOrNull { it.lastCode != 0 }?.lastCode ?: -1

    fun errorMessage(): String = loaders.lastOrNull { it.lastCode != 0 }?.lastMessage ?: ""

    fun loadCode(): Int = if (isReady()) 0 else errorCode()

    fun loadMessage(): String = if (isReady()) "" else errorMessage()

    fun delaySeconds(): Int = delay

    fun firstMaterial(): BaseMaterial? =
        loaders.firstNotNullOfOrNull { loader -> loader.getMaterials().firstOrNull { !it.isExpired } }

    /** Hands out up to count (and the source's maxSlots) unexpired materials. */
    fun collect(context: Context, count: Int, filter: ElementFilter, scheduler: Scheduler): List<BaseMaterial> {
        val result = ArrayList<BaseMaterial>()
        val wanted = minOf(count, maxSlots)
        for (loader in if (priority) loaders else scheduler.order(loaders)) {
            loader.cleanExpired()
            while (result.size < wanted) {
                val index = loader.getMaterials().indexOfFirst { !it.isExpired }
                if (index < 0) break
                val material = loader.getMaterials()[index]
                filter.filter(loader, material)
                loader.display(context, index, true)
                result.add(material)
            }
        }
        return result
    }
}
