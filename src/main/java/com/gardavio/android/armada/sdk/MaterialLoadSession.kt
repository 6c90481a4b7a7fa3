/*
 * Tracks one load request for a placement from start to outcome: it arms a timeout, delivers the
 * result to callBack on the main thread, and gathers statistics into extras for a single report.
 * setTimeoutMillis starts the clock and onSourceLoaded arms the timer once. recordResultAndFinish,
 * notifyFailed or cancel end the session, and after reportData runs, putData stores nothing more.
 * When the timeout fires, it asks the placement's source, looked up through ArmadaManager, to
 * handle it.
 */
package com.gardavio.android.armada.sdk

import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.LoadMultiMaterialCallBack
import com.gardavio.android.armada.api.MaterialErrorCode
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.ArmadaLogger
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog
import java.util.concurrent.ConcurrentHashMap

class MaterialLoadSession(private val placementId: Int) {
    
    var callBack: LoadMaterialCallBack? = null
    var requestType: MaterialRequestType = MaterialRequestType.RT
    var params: HashMap<String, Any> = hashMapOf()

    /**
     * Index of the first source to report a load; later reports only raise attemptCount.
     */
    private var sourceIndex: Int = 0
    private var sourceResolved = false
    private val extras = ConcurrentHashMap<String, Any>()
    /**
     * Main-thread handler, so callbacks and the timeout run on the main thread in posting order.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var startTime = 0L
    private var attemptCount = 0
    private var reloadCount = 0
    private var timeoutMillis = 0L
    private var reported = false
    /**
     * The source is looked up when the timer fires rather than held, so the call reaches whatever
     * source is registered then.
     */
    private val timeoutTask = Runnable {
        findSource()?.onRequestTimeout(this)
    }

    var loading = true
    private var cancelled = false
    var sourcePaused = false
    var loadSucceeded = false

    init {
        putData(StringFog.decrypt(""), placementId)
        putData(StringFog.decrypt(""), ArmadaManager.instance.getArmadaConfigVersionTimestamp(placementId))
    }

    fun findSource(): MaterialLoader? {
        return ArmadaManager.instance.findAdsSource(placementId)
    }

    /**
     * Must run before onSourceLoaded, since it sets the start time from which the timer delay and
     * the reported durations are measured.
     */
    fun setTimeoutMillis(timeout: Long) {
        timeoutMillis = timeout
        startTime = TimeUtil.now()
        if (ArmadaManager.sDebugMode) {
            if (timeoutMillis > 0) {
                ArmadaLogger.d(PlacementInfo(placementId), StringFog.decrypt("") + timeoutMillis + StringFog.decrypt(""))
            }
        }
    }

    fun onSourceLoaded(index: Int) {
        attemptCount++
        if (!sourceResolved) {
            this.sourceIndex = index
            sourceResolved = true
            // Remaining part of the timeout, measured from setTimeoutMillis
            val delay = timeoutMillis - (TimeUtil.now() - startTime)
            // With a 5000 ms timeout and a first load 1200 ms after the start, 3800 ms is posted;
            // if that time has already passed or no timeout was set, no timer is armed.
            if (delay > 0) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLogger.d(PlacementInfo(placementId), StringFog.decrypt("") + delay + StringFog.decrypt(""))
                }
                handler.postDelayed(timeoutTask, delay)
            }
        }
    }

    fun onRetry() {
        reloadCount++
    }

    fun recordLoadResult(backup: Boolean, slotIndex: Int, cachedCount: Int, loadCode: Int, errorMessage: String) {
        putData(StringFog.decrypt(""), backup)
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        putData(StringFog.decrypt(""), slotIndex)
        putData(StringFog.decrypt(""), cachedCount)
        putData(StringFog.decrypt(""), loadCode)
        putData(StringFog.decrypt(""), errorMessage)
    }

    fun recordResultAndFinish(immediate: Boolean, abnormal: Boolean, slotIndex: Int, cachedCount: Int, errorCode: Int, errorMessage: String) {
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.d(PlacementInfo(placementId), StringFog.decrypt(""))
        }
        putData(StringFog.decrypt(""), immediate)
        putData(StringFog.decrypt(""), abnormal)
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        putData(StringFog.decrypt(""), slotIndex)
        putData(StringFog.decrypt(""), cachedCount)
        putData(StringFog.decrypt(""), errorCode)
        putData(StringFog.decrypt(""), errorMessage)

        // notifyFinished sets loadSucceeded before reportData reads it, so this order decides what
        // the report says.
        notifyFinished()
        reportData()
    }


    fun notifyFinished() {
        this.loading = false
        // callBack is read and cleared inside the posted block, and the timer is removed there, so
        // the timeout cannot reach the source after the result has been delivered.
        handler.post {
            this.callBack?.onFinished()
            this.callBack = null
            handler.removeCallbacks(timeoutTask)
        }
        loadSucceeded = true

        val map = hashMapOf<String, Any>(StringFog.decrypt("") to placementId)
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)
    }

    fun notifyFailed(abnormal: Boolean) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = placementId
        val em = ArmadaManager.instance.getMaterialErrorCode(placementId)
        map[StringFog.decrypt("")] = em.errorCode
        // The config error detail is added only for the CFG error code.
        if (em.errorCode == MaterialErrorCode.CFG.errorCode) {
            map[StringFog.decrypt("")] = ArmadaManager.instance.getMaterialConfigErrorCode(placementId)
        }
        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)

        this.loading = false
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.e(PlacementInfo(placementId), StringFog.decrypt(""))
        }
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)

        handler.post {
            this.callBack?.onFailed()
            this.callBack = null
            handler.removeCallbacks(timeoutTask)
        }
        // Set before reportData so the report records a failed load.
        loadSucceeded = false
        reportData()
    }

    fun  notifyMoreMaterial() {
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.e(PlacementInfo(placementId), StringFog.decrypt(""))
        }
        handler.post {
            // callBack is left in place, so each extra material can be announced again; only
            // multi-material callbacks receive it.
            val cb = callBack
            if (cb is LoadMultiMaterialCallBack) {
                cb.onMoreMaterial()
            }
        }
    }

    fun putData(key: String, data: Any) {
        // Anything stored after the report has been sent is dropped, which is why reportData adds
        // its own counters before setting reported.
        if (!reported) {
            extras[key] = data
        }
    }

    // Sends the collected stats once; later calls are ignored
    private fun reportData() {
        if (reported) {
            return
        }
        putData(StringFog.decrypt(""), attemptCount)
        putData(StringFog.decrypt(""), reloadCount)
        putData(StringFog.decrypt(""), sourceIndex)
        putData(StringFog.decrypt(""), loadSucceeded)
        // Host state is added only when a host context is known.
        ArmadaManager.sHostContext?.let { context ->
            putData(StringFog.decrypt(""), ConfigStore.DeviceState.isHostReady(context))
            putData(StringFog.decrypt(""), ConfigStore.DeviceState.isHostActive(context))
        }
        // Set before sending, so later putData and reportData calls do nothing; the sent map is a
        // copy of extras.
        reported = true
        if (ArmadaManager.instance.isInternalSpace(placementId)) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), HashMap<String, Any>(extras))
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), HashMap<String, Any>(extras))
        }
    }

    fun cancel() {
        // The clearing runs after any result callback already queued on the main thread, so such a
        // callback still fires.
        Handler(Looper.getMainLooper()).post {
            callBack = null
        }
        cancelled = true
        reportData()
    }

}
