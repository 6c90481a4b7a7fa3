/*
 * Holds the process-wide state of the ad layer in one object. withApplicationOnCreate records the
 * host context, process facts and timing. initialize then builds the real armada, wires its data
 * collectors, copies the backup configs and replays calls made while armada was an EmptyArmada.
 * Those early calls wait in the internal collections below until passOnEarlyCalls sends them on
 * and empties them. The order of calls matters: initialize returns at once while hostContext is
 * still null.
 */
package com.android.fluyt.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.SystemClock

import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IRDataCollector
import com.android.fluyt.utils.SharedPreferenceHelper
import com.android.fluyt.utils.Utility
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.ArmadaImpl
import com.gardavio.android.counter_dp.CounterDP
import com.r_dp.RDPHelper

/**
 * Starts armada inside the host app and routes its data points.
 *
 * The host calls [withApplicationOnCreate] from its Application, then hands its assist to [initialize].
 * Until then [armada] is an [EmptyArmada], which keeps the calls made to it; they are passed on to the
 * real armada once it has started.
 */
@SuppressLint("StaticFieldLeak")
object Fluyt {

    /** The switch of personalised materials. */
    const val PERSONAL_AD_TU = 3283

    private const val PREFS_NAME = "fluyt"

    @JvmField
    var hostContext: Context? = null

    @JvmField
    var assist: IFluytAssist? = null

    /**
     * Replaced only in initialize. armadaManager is read from this field when the object is
     * created, so initialize reassigns both together.
     */
    @JvmField
    var armada: IArmada = EmptyArmada()

    @JvmField
    var armadaManager: IArmadaManager = armada.armadaManager

    /** Where the host records the R events of its ad spaces. */
    @JvmField
    var rDataCollector: IRDataCollector = EmptyRDataCollector()

    /**
     * This wall-clock time and startInitializeTime are set in withApplicationOnCreate and
     * initialize, and appendRExtras adds both to R events.
     */
    @JvmField
    var appCreateTime: Long = 0

    @JvmField
    var startInitializeTime: Long = 0

    @JvmField
    var sProcessId: Int = 0

    @JvmField
    var sProcessStartTime: Long = 0

    @JvmField
    var sProcessShortName: String? = null

    @JvmField
    var sPrefs: SharedPreferenceHelper? = null

    /** 1 or 0 once the host has allowed or refused personalised materials, -1 before. */
    @JvmField
    var mAllowPersonalizedMaterial: Int = -1

    internal val mSourceInfoList = ArrayList<ArmadaSourceInfo>()
    internal val mPendingRequests = HashMap<Int, LoadMaterialCallBack>()
    internal val mInterruptTimes = LinkedHashMap<Int, Long>()
    internal val mArmadaClickInfoList = ArrayList<ArmadaClickInfo>()
    internal val mSwitchListeners = HashMap<Int, ISwitchListener>()
    internal val mPopUpTemplates = HashMap<Int, String>()
    /**
     * Insertion-ordered set: a space added twice is started once, in the order it was first added.
     */
    private val mAutoCacheSpaces = LinkedHashSet<Int>()

    fun getHostContext(): Context? = hostContext

    fun getAssist(): IFluytAssist? = assist

    fun getArmadaManager(): IArmadaManager = armadaManager

    fun getAppCreateTime(): Long = appCreateTime

    fun getStartInitializeTime(): Long = startInitializeTime

    fun withApplicationOnCreate(app: Application) {
        hostContext = app
        appCreateTime = System.currentTimeMillis()
        sPrefs = SharedPreferenceHelper(PREFS_NAME)
        sProcessId = Process.myPid()
        // Estimates the process start as a wall-clock time: the creation time minus the uptime
        // that has passed since the process began. Example: a wall time of 1,000,000 ms, an uptime
        // of 50,000 and a process start uptime of 48,000 give 998,000. Before API 24 this call is
        // absent, and the creation time itself is used.
        sProcessStartTime = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appCreateTime - SystemClock.uptimeMillis() + Process.getStartUptimeMillis()
        } else {
            appCreateTime
        }
        sProcessShortName = try {
            Utility.getCurrentProcessShortName(app)
        } catch (e: NullPointerException) {
            // the activity service's name is a hidden string
            null
        }
    }

    /**
     * Starts armada with the host's assist. Only the main process, where [withApplicationOnCreate] has run, starts it.
     */
    fun initialize(hostAssist: IFluytAssist) {
        // Returns with nothing done when withApplicationOnCreate has not run in this process, so
        // armada stays an EmptyArmada.
        val context = hostContext ?: return
        startInitializeTime = System.currentTimeMillis()
        val wrapper = FluytAssistWrapper(hostAssist)
        // The wrapper, not hostAssist, becomes the assist and goes to every collector below.
        assist = wrapper
        wrapper.initializeDP(context)
        val dataCollector = FluytDataCollector(wrapper)

        val realArmada: IArmada = ArmadaImpl()
        ArmadaInitializer.initialize(
            realArmada, context, context, ArmadaDataCollector(wrapper, dataCollector), ArmadaUtility(wrapper)
        )
        realArmada.setDebugMode(wrapper.debugMode())
        // armada and armadaManager change only after ArmadaInitializer has run, so calls made
        // before this point still reach the EmptyArmada.
        armada = realArmada
        armadaManager = realArmada.armadaManager

        val hourlyDP = HourlyDP()
        hourlyDP.setForceOpen(wrapper.debugMode())
        // The same HourlyDP instance is given to both the wrapper and the data collector.
        wrapper.setHourDP(hourlyDP)
        dataCollector.setHourDP(hourlyDP)

        val rdpAssist = RDPAssist(wrapper, dataCollector)
        RDPHelper.init(rdpAssist)
        val collector = RDataCollector(rdpAssist)
        collector.registerRDataObservable(FirebaseRDP(wrapper))
        rDataCollector = collector
        CounterDP.init(CounterDPAssist(wrapper, dataCollector))

        // The backup configs are set on the real manager before the early calls are replayed, so
        // they are already in place when the replayed sources and requests arrive.
        for ((space, config) in wrapper.backupMaterialConfigs) {
            armadaManager.setBackupMaterialConfig(space, config)
        }
        for ((space, config) in wrapper.backupFunctionConfigs) {
            armadaManager.setBackupFunctionConfig(space, config)
        }
        passOnEarlyCalls()
    }

    /**
     * Carries out on the real manager what the host asked of [EmptyArmadaManager] before armada had started.
     */
    private fun passOnEarlyCalls() {
        val manager = armadaManager
        for (info in mSourceInfoList) {
            // A sourceType outside 1 to 4 creates nothing, yet its internal flag is still applied.
            when (info.sourceType) {
                1 -> manager.createEmbeddedSource(info.space, info.count, info.size)
                2 -> manager.createPopupSource(info.space, info.size)
                3 -> manager.createStripSource(info.space)
                4 -> manager.createIncentiveSource(info.space)
            }
            if (info.internal) {
                manager.setInternalSpace(info.space, true)
            }
        }
        for ((space, fileName) in mPopUpTemplates) {
            manager.setPopUpTemplate(space, fileName)
        }
        for (info in mArmadaClickInfoList) {
            val loaderType = info.loaderType
            if (loaderType == null) {
                manager.setClickableView(info.adSpace, info.elements, info.canClickWholeView)
            } else {
                manager.setClickableView(info.adSpace, loaderType, info.elements, info.canClickWholeView)
            }
        }
        for ((space, listener) in mSwitchListeners) {
            manager.registerSwitchListener(space, listener)
        }
        for (space in mAutoCacheSpaces) {
            manager.startAutoCache(space)
        }
        // -1 means no choice was recorded, so nothing is passed on.
        if (mAllowPersonalizedMaterial != -1) {
            armada.allowPersonalizedMaterial(mAllowPersonalizedMaterial == 1)
        }
        // The requests and callbacks are copied and every buffer is cleared before any request is
        // sent, so a callback that runs during requestMaterial sees empty buffers and nothing is
        // replayed twice.
        val requests = LinkedHashMap(mInterruptTimes)
        val callbacks = HashMap(mPendingRequests)
        mSourceInfoList.clear()
        mPopUpTemplates.clear()
        mArmadaClickInfoList.clear()
        mSwitchListeners.clear()
        mAutoCacheSpaces.clear()
        mInterruptTimes.clear()
        mPendingRequests.clear()
        // Requests go out in the order they were first made, because mInterruptTimes is a
        // LinkedHashMap. A space with a timeout but no kept callback is requested with null.
        for ((space, timeout) in requests) {
            manager.requestMaterial(space, callbacks[space], timeout)
        }
    }

    /**
     * Spaces added here are started by passOnEarlyCalls, which runs only at the end of initialize.
     */
    fun addAutoCacheSpace(space: Int) {
        mAutoCacheSpaces.add(space)
    }

    fun removeAutoCacheSpace(space: Int) {
        mAutoCacheSpaces.remove(space)
    }

    /**
     * Adds the app's version and this process's facts to an R event bound for the host.
     */
    fun appendRExtras(map: MutableMap<String, Any>) {
        // version is 0 until initialize has set assist; process_name is empty when the short name
        // could not be read.
        map["version"] = assist?.version ?: 0
        map["app_create_time"] = appCreateTime
        map["start_initialize_time"] = startInitializeTime
        map["process_id"] = sProcessId
        map["process_start_time"] = sProcessStartTime
        map["process_name"] = sProcessShortName ?: ""
    }
}
