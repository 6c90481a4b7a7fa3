/*
 * Coordinates material loading for numbered spaces from one process-wide singleton whose companion
 * fields hold the contexts, settings, collector and helpers that other classes read. initialize
 * must run first: it stores that shared state and starts ConfigLoadTask. That task filters the
 * platform list on a background thread, then on the main thread gives every existing source its
 * loader types and sets the ready flag. Sources are kept per space id in five maps by kind, and
 * most later calls find the source for an id and delegate to it. Switch and config queries go to
 * sSettings, and the remaining calls go to the reporter and detector singletons.
 */
package com.gardavio.android.armada.sdk

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.text.format.Formatter

import com.gardavio.android.armada.api.ChoicePlacement
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IConfigAssist
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.ISwitchReferrerListener
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MaterialErrorCode
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.api.StripSize
import com.gardavio.android.armada.core.AdMaterial
import com.gardavio.android.armada.impl.ExceptionTrack
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.sdk.function.FunctionConfig
import com.gardavio.android.armada.sdk.function.FunctionConfigUpdater
import com.gardavio.android.armada.sdk.impression.Impression
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor
import com.gardavio.android.armada.sdk.impression.ImpressionReporter
import com.gardavio.android.armada.sdk.policy.PolicyLimiter
import com.gardavio.android.armada.sdk.priority.AppsPriorityHelper
import com.gardavio.android.armada.sdk.switches.SwitchHelper
import com.gardavio.android.armada.sdk.switches.SwitchUpdater
import com.gardavio.android.armada.utility.ArmadaUtils
import com.gardavio.android.armada.utility.DefaultMaterialSettings
import com.gardavio.android.armada.utility.ArmadaLogger
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONArray
import org.json.JSONException

/**
 * Every public call resolves a space id to a source through the maps below, so a space must be
 * created with one of the create methods before requests, fetches or clickable-view calls can
 * reach it.
 */
class ArmadaManager private constructor() : IArmadaManager {

    companion object {
        @JvmStatic
        val instance = ArmadaManager()

        /**
         * Indices into the four-slot counter array that recordCacheCount passes to every source's
         * addCacheCount.
         */
        const val NATIVE_INDEX = 0
        const val BANNER_INDEX = 1
        const val INTERSTITIAL_INDEX = 2
        const val REWARD_INDEX = 3
        /**
         * Upper bound on banner loads in flight at once, enforced by allowBannerAdLoad against
         * mLoadingBannerCount.
         */
        const val LOADING_BANNER_COUNT = 3
        /**
         * onBannerAdCached asks the source with the soonest expiry to refresh only when the total
         * cached count is strictly greater than this, so 4 triggers it and 3 does not.
         */
        const val CACHED_BANNER_COUNT = 3
        var limitByType = false
        @JvmField
        var randomAutoCache = true
        @JvmField
        var sPluginContext: Context? = null
        @JvmField
        var sHostContext: Context? = null
        @JvmField
        var sSettings: IMaterialSettings? = null
        @JvmField
        var sDataCollect: IArmadaDataCollector? = null
        @JvmField
        var sPolicyControl: PolicyLimiter? = null
        @JvmField
        var sUtility: IUtility? = null
        @JvmField
        var sDebugMode = false
        @JvmField
        var sPopupDisplay: IPopupDisplay? = null
        @JvmField
        var sFunctionConfigUpdater: FunctionConfigUpdater? = null

        var sFBEventLogger: IFacebookEventLogger? = null
        /**
         * Set true only on the last line of initialize, so a second initialize call returns at
         * once.
         */
        @JvmField
        var sInitialized: Boolean = false

        /**
         * Set on the main thread by ConfigLoadTask.onPostExecute; the create methods read it to
         * decide whether a new source can take its loader types immediately.
         */
        private var sInitConfigReady = false

        private var sMainHandler: Handler? = null

        /**
         * WebView package info cached by recordCacheCount; a code of 0 or an empty name means it
         * has not been read yet, so the lookup runs again on the next call.
         */
        private var sWebViewVersionCode = 0

        private var sWebViewVersionName: String = ""

        private var PKG_WEBVIEW: String = StringFog.decrypt("")

        /**
         * Upper bound in milliseconds for the random delay before the first priority sync;
         * syncPriorityData draws uniformly from 0 up to, but not including, this value.
         */
        private var SYNC_APP_PRIORITY_DELAY: Long = 6000
    }

    /**
     * Takes the later of the two stored timestamps; each falls back to 0 when settings are absent,
     * so this returns 0 before initialize.
     */
    override fun getSwitchConfigVersionTimestamp(): Long =
        Math.max(sSettings?.switchConfigVersionTimestamp ?: 0L, sSettings?.switchConfigConfigTimestamp ?: 0L)

    /**
     * Banner loads in flight: incremented by allowBannerAdLoad, decremented by onBannerAdFailed
     * and onBannerAdCached, with no locking.
     */
    private var mLoadingBannerCount = 0

    /**
     * Rebuilt on every read from a copy of mPlatforms, so it reflects the filtered list once
     * ConfigLoadTask replaces it; the HashSet drops types shared by several platforms, and the set
     * is empty while mPlatforms is null.
     */
    private val embeddedTypes: Set<IMaterialLoaderType>
        get() {
            val embeddedTypes = HashSet<IMaterialLoaderType>()
            for (platform in mPlatforms?.toList() ?: emptyList()) {
                platform.embeddedType?.let {
                    embeddedTypes.add(it)
                }
                platform.stripType?.let {
                    embeddedTypes.add(it)
                }
                platform.specialStripType?.let {
                    embeddedTypes.add(it)
                }
            }
            return embeddedTypes
        }

    /**
     * Only strip and special strip types, the same strip types that embeddedTypes also includes.
     */
    private val stripTypes: Set<IMaterialLoaderType>
        get() {
            val stripTypes = HashSet<IMaterialLoaderType>()
            for (platform in mPlatforms?.toList()?: emptyList()) {
                platform.stripType?.let {
                    stripTypes.add(it)
                }
                platform.specialStripType?.let {
                    stripTypes.add(it)
                }
            }
            return stripTypes
        }

    /**
     * The widest set: embedded, strip, special strip, popup and incentive types together, so popup
     * sources can draw on every loader kind except notification.
     */
    private val popupTypes: Set<IMaterialLoaderType>
        get() {
            val interstitialTypes = HashSet<IMaterialLoaderType>()
            for (platform in mPlatforms?.toList()?: emptyList()) {
                platform.embeddedType?.let {
                    interstitialTypes.add(it)
                }
                platform.stripType?.let {
                    interstitialTypes.add(it)
                }
                platform.specialStripType?.let {
                    interstitialTypes.add(it)
                }
                platform.popupType?.let {
                    interstitialTypes.add(it)
                }
                platform.incentiveType?.let{
                    interstitialTypes.add(it)
                }
            }
            return interstitialTypes
        }

    /**
     * Only incentive types; incentive sources therefore never get embedded or strip loaders.
     */
    private val incentiveTypes: Set<IMaterialLoaderType>
        get() {
            val incentiveTypes = HashSet<IMaterialLoaderType>()
            for (platform in mPlatforms?.toList()?: emptyList()) {
                platform.incentiveType?.let {
                    incentiveTypes.add(it)
                }
            }
            return incentiveTypes
        }

    /**
     * Only notification types; no other set includes them.
     */
    private val notificationTypes: Set<IMaterialLoaderType>
        get() {
            val notificationTypes = HashSet<IMaterialLoaderType>()
            for (platform in mPlatforms?.toList()?: emptyList()) {
                platform.notificationType?.let {
                    notificationTypes.add(it)
                }
            }
            return notificationTypes
        }

    /**
     * Two-phase setup: doInBackground filters the platform list off the main thread, then
     * onPostExecute distributes loader types on the main thread and marks config as ready.
     */
    private inner class ConfigLoadTask : AsyncTask<IConfigAssist, Any, Any>() {

        /**
         * Only the first assist is used; initialize passes exactly one.
         */
        override fun doInBackground(vararg params: IConfigAssist): Any? {
            applyConfig(params[0])
            return null
        }

        /**
         * Reads a JSON array in which each entry names a platform and carries a selection flag.
         * Every platform in the list must be named, or this throws. Afterwards mPlatforms holds
         * only the named platforms that were selected and passed checkInitConfig. Example:
         * platforms A, B, C; config has A selected and passing, B not selected, C selected but
         * failing; the result is [A]. If the config left out C, this would throw with the message
         * ending "C ".
         */
        private fun applyConfig(assist: IConfigAssist) {
            // Without a host context nothing is read and mPlatforms keeps the list given to
            // initialize.
            val hostContext = sHostContext ?: return
            var configStr = assist.readConfig(hostContext)
            // Works on a copy, so mPlatforms is replaced only after every check has passed; on a
            // throw it keeps its previous value.
            val platforms = mPlatforms?.toMutableList()
            // With an empty config or a null platform list the step is skipped, and every platform
            // passed to initialize stays in use.
            if (!TextUtils.isEmpty(configStr) && platforms != null) {
                try {
                    val platformList = JSONArray(configStr)
                    val initedList: MutableList<IPlatform> = ArrayList()
                    val removeList: MutableList<IPlatform> = ArrayList()
                    val count = platformList.length()
                    for (i in 0 until count) {
                        val item = platformList.getJSONObject(i)
                        val platformName = item.getString(StringFog.decrypt(""))
                        val configSelected = item.getBoolean(StringFog.decrypt(""))
                        if (!TextUtils.isEmpty(platformName)) {
                            // Config names that match no registered platform are ignored.
                            val platform = platforms.firstOrNull { p -> p.platformName == platformName } ?: continue
                            // Every named platform is removed whether or not it is selected, so
                            // whatever remains afterwards is exactly the set the config never
                            // named.
                            removeList.add(platform)
                            if (configSelected) {
                                if (platform.checkInitConfig(hostContext, item)) {
                                    initedList.add(platform)
                                }
                            }
                        }
                    }

                    platforms.removeAll(removeList)
                    // Any leftover platform aborts the whole step with an exception listing the
                    // unnamed platforms, and onPostExecute is not reached, so sInitConfigReady
                    // stays false.
                    if (platforms.isNotEmpty()) {
                        var unDone = StringFog.decrypt("")
                        for (platform in platforms) {
                            unDone += platform.platformName
                            unDone += " "
                        }
                        throw IllegalArgumentException(unDone)
                    }

                    // platforms is empty at this point, so the new list is exactly the selected
                    // platforms that passed their init check.
                    platforms.addAll(initedList)
                    mPlatforms = platforms
                } catch (e: JSONException) {
                    throw IllegalArgumentException(StringFog.decrypt(""))
                }
            }
        }

        /**
         * Builds each type set once from the filtered list and hands it to every source created so
         * far; sources created after the flag flips initialize themselves in their create method
         * instead.
         */
        override fun onPostExecute(result: Any?) {
            val embeddedTypes = embeddedTypes
            val stripTypes = stripTypes
            val interstitialTypes = popupTypes
            val incentiveTypes = incentiveTypes
            val notificationTypes = notificationTypes

            for (source in mEmbeddedSources.values) {
                source.initWithLoaderTypes(embeddedTypes)
            }
            for (source in mStripSources.values) {
                source.initWithLoaderTypes(stripTypes)
            }
            for (source in mPopupSources.values) {
                source.initWithLoaderTypes(interstitialTypes)
            }
            for (source in mIncentiveSources.values) {
                source.initWithLoaderTypes(incentiveTypes)
            }
            for (source in mNotificationSources.values) {
                source.initWithLoaderTypes(notificationTypes)
            }
            // Set after the loops, so a create call made from now on uses the filtered types and
            // is not left waiting for types that will never arrive.
            sInitConfigReady = true
        }
    }

    /**
     * Set only when the host context is an Application; while null, isPopupShowing returns false
     * and allowPopupMaterial returns true.
     */
    private var mPopupLifeCycleTracker : ActivityVisibilityTracker ?=null

    /**
     * Created and started only when the utility reports optional usage enabled; null otherwise.
     */
    internal var corpseCollector : CorpseCollector ?=null

    /**
     * Built on first use, which is the first triggerAutoCache call.
     */
    private val mAutoCacheHandler : AutoCacheHandler by lazy { AutoCacheHandler() }
    /**
     * Holds deposited materials by id; withDrawMaterial removes the entry, so each deposit is
     * handed out at most once.
     */
    private val mAdBank = ConcurrentHashMap<Long, IMaterial>()

    /**
     * One listener per space; registering again for the same id replaces the earlier one.
     */
    private val mSwitchListeners = HashMap<Int, ISwitchListener>()
    /**
     * Space ids marked internal through setInternalSpace; switchIds copies it, and updateSwitches
     * checks those ids.
     */
    private val mInternalSpaces = CopyOnWriteArraySet<Int>()
    private val mSwitchReferrerListeners = HashSet<ISwitchReferrerListener>()

    /**
     * One extras map per space; addRequestParam replaces rather than merges.
     */
    private val mExtraParams = HashMap<Int, Map<String, String>>()
    // sources by id
    private val mEmbeddedSources = ConcurrentHashMap<Int, EmbeddedSource>()
    /**
     * A space id may be present in several of these maps; findAdsSource then picks notification,
     * incentive, popup, strip and embedded, in that order.
     */
    private val mPopupSources = ConcurrentHashMap<Int, AdapterAdSource>()
    private val mStripSources = ConcurrentHashMap<Int, FirstMaterialLoader>()
    private val mIncentiveSources = ConcurrentHashMap<Int, IncentiveSource>()
    private val mNotificationSources = ConcurrentHashMap<Int, SingleSourceAdSource>()
    private val mAppsPriorityHelper = AppsPriorityHelper()

    /**
     * Null until initialize; replaced by the filtered list once ConfigLoadTask's background step
     * succeeds.
     */
    private var mPlatforms : MutableList<IPlatform>?=null

    /**
     * A fresh copy on each read, so callers can iterate it while spaces are added or removed.
     */
    val switchIds: ArrayList<Int> get() = ArrayList(mInternalSpaces)

    override fun isPopupShowing(): Boolean = mPopupLifeCycleTracker?.hasActiveGroup()?:false

    /**
     * initialize sdk self parameters
     *
     */
    fun initialize(
            hostContext: Context,
            pluginContext: Context,
            platforms: MutableList<IPlatform>,
            dataCollector: IArmadaDataCollector,
            utility: IUtility
    ) {
        // Same as the fuller overload, with default settings built from the plugin context.
        initialize(hostContext, pluginContext, platforms,DefaultMaterialSettings(pluginContext), dataCollector, utility)
    }

    /**
     * initialize sdk self parameters
     *
     */
    fun initialize(
            hostContext: Context,
            pluginContext: Context,
            platforms: MutableList<IPlatform>,
            settings: IMaterialSettings?,
            dataCollector: IArmadaDataCollector,
            utility: IUtility
    ) {

        // A repeated call is ignored entirely, even when its arguments differ from the first
        // call's.
        if (sInitialized) {
            return
        }
        sHostContext = hostContext
        sPluginContext = pluginContext
        mPlatforms = platforms

        // Memory callbacks and popup activity tracking need an Application; with any other context
        // neither is registered.
        if (hostContext is Application) {
            hostContext.registerComponentCallbacks(ArmadaLowMemoryListener())
            trackInterstitialActivity(hostContext)
        }

        // Falls back to EmptyConfigAssist when the utility supplies none.
        val configAssist: IConfigAssist = utility.configAssist?: EmptyConfigAssist()

        // Started before the settings and helpers are assigned; its background step reads only
        // sHostContext, mPlatforms and the assist, all of which are already set.
        val configLoadTask = ConfigLoadTask()
        configLoadTask.execute(configAssist)

        // A null settings argument falls back to the same default as the shorter overload.
        val materialSettings: IMaterialSettings = settings?: DefaultMaterialSettings(pluginContext)
        sSettings = materialSettings
        sFunctionConfigUpdater = FunctionConfigUpdater(materialSettings)

        sDataCollect = dataCollector
        sUtility = utility
        sPolicyControl = PolicyLimiter(hostContext, materialSettings)
        sMainHandler = Handler(hostContext.mainLooper)

        // When the stored current version differs from the utility's, the old current value
        // becomes the last version and the utility's value becomes current. Example: stored "5",
        // utility "6" gives last "5" and current "6"; a second start with "6" changes nothing.
        if (TextUtils.equals(materialSettings.getCurrentVersionCode(), utility.getVersionCode())) {
            /* versionCode is the same, do nothing */
        } else {
            materialSettings.setLastVersionCode(materialSettings.getCurrentVersionCode())
            materialSettings.setCurrentVersionCode(utility.getVersionCode())
        }
        // Runs after sSettings is assigned, because it reads and writes the stored version through
        // it.
        checkArmadaVersion()
        SwitchHelper.controller.init()

        // Posted through sMainHandler, which must already be created a few lines above.
        syncPriorityData()
        initImpression(hostContext)
        initViolationDetection()
        initMaterialGrinder()
        // The collector is only built, started and kept when optional usage is enabled.
        if (utility.optionalUsageEnabled()){
            val corpseCollector = CorpseCollector(materialSettings, dataCollector)
            corpseCollector.start()
            this.corpseCollector = corpseCollector
        }
        sInitialized = true
    }

    /**
     * Reports every stored impression once, then clears the store so the next start does not
     * report the same items again.
     */
    private fun initImpression(hostContext: Context) {
        Impression.instance.init(hostContext)

        val monitor = ImpressionMonitor.instance
        if (hostContext is Application) monitor.attach(hostContext)

        val items = Impression.instance.impressions
        for (item in items) {
            ImpressionReporter.report(item, false)
        }
        Impression.instance.clearImpressions()
    }

    /**
     * Attaches the violation detector only when the host context is an Application.
     */
    private fun initViolationDetection() {
        if (sHostContext is Application) {
            val app = sHostContext as Application
            ViolationDetector.instance.get().attach(app)
        }
    }

    /**
     * Initializes the grinder only when the host context is an Application.
     */
    private fun initMaterialGrinder() {
        if (sHostContext is Application) {
            val app = sHostContext as Application
            MaterialGrinder.instance.get().init(app)
        }
    }

    /**
     * Spreads the first sync over a random delay; for example, a random value of 0.5 gives 3000
     * ms. Nothing is posted while the handler is null.
     */
    private fun syncPriorityData() {
        val delay = (Math.random() * SYNC_APP_PRIORITY_DELAY).toLong()
        val handler = sMainHandler
        handler?.postDelayed({ mAppsPriorityHelper.syncPriority() }, delay)
    }

    private fun trackInterstitialActivity(application: Application) {
        val tracker = ActivityVisibilityTracker()
        mPopupLifeCycleTracker = tracker
        application.registerActivityLifecycleCallbacks(tracker)
    }

    /**
     * With no tracker registered, popup materials are always allowed.
     */
    fun allowPopupMaterial(materialType: Int) : Boolean {
        return mPopupLifeCycleTracker?.canShow(materialType) ?: true
    }

    /**
     * A stored version below 544, including 0 when none is stored, clears the saved config; 620 is
     * then written, so later starts skip the clear. Both steps do nothing while sSettings is null.
     */
    private fun checkArmadaVersion() {
        if ((sSettings?.getLastArmadaVersionCode() ?: 0) < 544) {
            sSettings?.clearArmadaConfig()
        }
        sSettings?.setArmadaVersionCode(620)
    }

    /**
     * Creates the source without a strip size.
     */
    override fun createEmbeddedSource(spaceId: Int, count: Int) {
        createEmbeddedSource(spaceId, count, null)
    }

    /**
     * Only the first call for a space builds a source; later calls are ignored even when count or
     * strip size differ.
     */
    override fun createEmbeddedSource(spaceId: Int, count: Int, strS: StripSize?) {
        var source:EmbeddedSource? = mEmbeddedSources[spaceId]
        if (source == null) {
            val placement = PlacementInfo(spaceId)
            if (strS != null) {
                placement.setStrS(strS)
            }
            placement.setAdCount(count)
            source = EmbeddedSource(placement)
            // Before config is ready the source is left without loader types, and
            // ConfigLoadTask.onPostExecute supplies them later.
            if (sInitConfigReady) {
                source.initWithLoaderTypes(embeddedTypes)
            }
            mEmbeddedSources[spaceId] = source

            // Runs only for a newly built source, after it has been stored in the map.
            source.applyConfig()
        }
    }

    /**
     * Creates the source without a strip size.
     */
    override fun createPopupSource(spaceId: Int) {
        createPopupSource(spaceId, null)
    }

    /**
     * Only the first call for a space builds a source; later calls are ignored even when the strip
     * size differs.
     */
    override fun createPopupSource(spaceId: Int, strS: StripSize?) {
        var source:AdapterAdSource? = mPopupSources[spaceId]
        if (source == null) {
            val placement = PlacementInfo(spaceId)
            source = AdapterAdSource(placement)
            if (strS != null) {
                placement.setStrS(strS)
            }
            if (sInitConfigReady) {
                source.initWithLoaderTypes(popupTypes)
            }
            mPopupSources[spaceId] = source

            source.applyConfig()
        }
    }

    /**
     * Only the first call for a space builds a source; later calls are ignored.
     */
    override fun createStripSource(spaceId: Int) {
        var source:FirstMaterialLoader? = mStripSources[spaceId]
        if (source == null) {
            val placement = PlacementInfo(spaceId)
            source = FirstMaterialLoader(placement)
            if (sInitConfigReady) {
                source.initWithLoaderTypes(stripTypes)
            }
            mStripSources[spaceId] = source

            source.applyConfig()
        }
    }

    /**
     * Only the first call for a space builds a source; later calls are ignored.
     */
    override fun createIncentiveSource(spaceId: Int) {
        var source:IncentiveSource? = mIncentiveSources[spaceId]
        if (source == null) {
            val placement = PlacementInfo(spaceId)
            source = IncentiveSource(placement)
            if (sInitConfigReady) {
                source.initWithLoaderTypes(incentiveTypes)
            }
            mIncentiveSources[spaceId] = source

            source.applyConfig()
        }
    }

    /**
     * Unlike the other create methods, this stores the new source without calling applyConfig on
     * it.
     */
    override fun createNotificationSource(spaceId: Int) {
        var source:SingleSourceAdSource? = mNotificationSources[spaceId]
        if (source == null) {
            val placement = PlacementInfo(spaceId)
            source = SingleSourceAdSource(placement)
            if (sInitConfigReady) {
                source.initWithLoaderTypes(notificationTypes)
            }
            mNotificationSources[spaceId] = source
        }
    }

    /**
     * Does nothing for a space that has no source, so the id is neither marked nor tracked.
     */
    override fun setInternalSpace(spaceId: Int, internal: Boolean) {
        val source = findAdsSource(spaceId)
        if (source != null) {
            source.config.setInternal(internal)
            if (internal) {
                mInternalSpaces.add(spaceId)
            } else {
                mInternalSpaces.remove(spaceId)
            }
        }
    }

    override fun isInternalSpace(spaceId: Int): Boolean {
        return mInternalSpaces.contains(spaceId)
    }

    /**
     * Returns null when the id is in none of the five maps.
     */
    fun findAdsSource(spaceId: Int): MaterialLoader? {
        return mNotificationSources[spaceId]
                ?: mIncentiveSources[spaceId]
                ?: mPopupSources[spaceId]
                ?: mStripSources[spaceId]
                ?: findEmbeddedSource(spaceId)
    }

    private fun findEmbeddedSource(spaceId: Int): EmbeddedSource? {
        return mEmbeddedSources[spaceId]
    }

    private fun findPopupSource(spaceId: Int): AdapterAdSource? {
        return mPopupSources[spaceId]
    }

    private fun findStripSource(spaceId: Int): FirstMaterialLoader? {
        return mStripSources[spaceId]
    }

    private fun findIncentiveSource(spaceId: Int): IncentiveSource? {
        return mIncentiveSources[spaceId]
    }

    private fun findNotificationSource(spaceId: Int): SingleSourceAdSource? {
        return mNotificationSources[spaceId]
    }

    /**
     * Request with no delay, request type RT and no params.
     */
    override fun requestMaterial(spaceId: Int, callBack: LoadMaterialCallBack?) {
        requestMaterial(spaceId, callBack, 0)
    }

    override fun requestMaterial(
        spaceId: Int,
        callBack: LoadMaterialCallBack?,
        timeout: Long
    ) {
        // The timeout argument is passed on as the delay of the full overload.
        requestMaterial(spaceId, callBack, timeout, MaterialRequestType.RT, null)
    }

    override fun requestMaterial(
        spaceId: Int,
        callBack: LoadMaterialCallBack?,
        tp: MaterialRequestType,
        params: Map<String, Any>?
    ) {
        // Request with no delay and the given type and params.
        requestMaterial(spaceId, callBack, 0, tp, params)
    }

    /**
     * Checks run in this order: request record, request type, availability, memory switch, system
     * low memory, then source lookup. Every failure path reports an error code and returns before
     * any source is touched.
     */
    override fun requestMaterial(
            spaceId: Int, callBack: LoadMaterialCallBack?, delay: Long, tp: MaterialRequestType,
            params: Map<String, Any>?
    ) {
        // The request is recorded and LoadReporter started before any check, so rejected requests
        // are counted too.
        val mapValues = HashMap<String,Any>()
        mapValues[StringFog.decrypt("")] = spaceId
        sDataCollect?.recordData(StringFog.decrypt(""),mapValues)
        LoadReporter.instance.start(spaceId)

        val request = MaterialLoadSession(spaceId)
        request.callBack = callBack
        request.requestType = tp
        params?.let{
            request.params.putAll(it)
        }

        // AT and RF are not accepted here and throw, after the request has already been recorded
        // and started.
        if(MaterialRequestType.AT==tp||MaterialRequestType.RF==tp){
            throw(IllegalArgumentException(StringFog.decrypt("")))
        }

        // Unavailability is reported as NT; the tracker details go to the collector only when
        // optional usage is enabled.
        if (!ArmadaUtils.isAvailable(sHostContext)) {
            LoadReporter.instance.recordError(spaceId, MaterialErrorCode.NT)
            //record multi value
            MaterialTracker.getMaterialTracker(spaceId)?.let {
                it.setErrorTime(System.currentTimeMillis())
                it.setErrorReason(StringFog.decrypt(""))
                sUtility?.let{u->
                    if(u.optionalUsageEnabled()) {
                        sDataCollect?.recordData(
                            it.getDataPath(),
                            it.toDataMap()
                        )
                    }
                }
            }

            request.notifyFailed(false)
            return
        }

        // Memory forbidden by switch is reported as MM; here failure is notified before the
        // tracker is updated, the reverse of the branch above.
        if (SwitchHelper.controller.isForbiddenForMemory()) {
            LoadReporter.instance.recordError(spaceId, MaterialErrorCode.MM)
            request.notifyFailed(false)
            //record multi value
            MaterialTracker.getMaterialTracker(spaceId)?.let {
                it.setErrorTime(System.currentTimeMillis())
                it.setErrorReason(StringFog.decrypt(""))
                sUtility?.let{u->
                    if(u.optionalUsageEnabled()) {
                        sDataCollect?.recordData(
                            it.getDataPath(),
                            it.toDataMap()
                        )
                    }
                }
            }

            return
        }

        // On the system low-memory flag the request fails with MM through callBack.onFailed
        // directly, not through request.notifyFailed as in the branches above.
        val activityManager = sHostContext?.getSystemService(StringFog.decrypt("")) as ActivityManager?
        if (activityManager != null) {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // The memory snapshot is recorded only from API 16, where MemoryInfo.totalMem is
            // available; the low-memory check below runs on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                val memValues = HashMap<String, Any>()
                memValues[StringFog.decrypt("")] = Formatter.formatFileSize(sHostContext, memoryInfo.availMem)
                memValues[StringFog.decrypt("")] = Formatter.formatFileSize(sHostContext, memoryInfo.totalMem)
                memValues[StringFog.decrypt("")] = memoryInfo.lowMemory
                sDataCollect?.recordData(StringFog.decrypt(""), memValues)
            }
            if (memoryInfo.lowMemory) {
                LoadReporter.instance.recordError(spaceId, MaterialErrorCode.MM)
                callBack?.onFailed()
                return
            }
        }
        // When a source exists but the host context is null, nothing is attached and the callback
        // is never called.
        val loadingSource = findAdsSource(spaceId)
        if (loadingSource != null) {
            val context = sHostContext
            if (context != null) {
                loadingSource.attachRequest(context, request, delay)
            }
        } else {
            // A space with no source is reported as TU and the request fails at once.
            if (sDebugMode) {
                ArmadaLogger.instance.error(PlacementInfo(spaceId), StringFog.decrypt(""))
            }
            request.putData(StringFog.decrypt(""), true)
            // No exist source
            LoadReporter.instance.recordError(spaceId, MaterialErrorCode.TU)
            request.notifyFailed(false)
        }
    }

    fun triggerAutoCache(context: Context, spaceId: Int) {
        mAutoCacheHandler.trigger(spaceId)
    }

    /**
     * The query is recorded in CacheStateRecorder even when the space has no source, in which case
     * the answer is false.
     */
    override fun hasCache(spaceId: Int): Boolean {
        CacheStateRecorder.instance.record(spaceId)
        val loadingSource = findAdsSource(spaceId)
        return loadingSource?.hasReadySlot()?:false
    }

    /**
     * Returns null without a host context, when unavailable, or when the space has no embedded
     * source; otherwise a new list holding what the source returned, possibly empty, and the fetch
     * event is reported either way.
     */
    override fun fetchEmbeddedMaterial(spaceId: Int): List<IEmbeddedMaterial>? {
        val context = sHostContext
        if (context != null) {
            if (!ArmadaUtils.isAvailable(context)) {
                return null
            }
            val source = findEmbeddedSource(spaceId)
            source?:return null

            val materials = source.fetch(context)
            if (sDebugMode) {
                ArmadaLogger.instance.info(source.config, StringFog.decrypt(""))
            }
            EventReporter.instance.get().reportFetch(context, spaceId)
            val result = ArrayList<IEmbeddedMaterial>()
            result.addAll(materials)
            return result
        }
        return null
    }

    /**
     * Same path as the single-argument fetch, with maxCount passed to the source.
     */
    override fun fetchEmbeddedMaterial(spaceId: Int, maxCount: Int): List<IEmbeddedMaterial>? {
        val context = sHostContext
        if (context != null) {
            if (!ArmadaUtils.isAvailable(context)) {
                return null
            }
            val source = findEmbeddedSource(spaceId)
            source?:return null
            val adMaterialList: List<AdMaterial> = source.fetch(context, maxCount)
            if (sDebugMode) {
                ArmadaLogger.instance.info(PlacementInfo(spaceId), StringFog.decrypt(""))
            }
            EventReporter.instance.get().reportFetch(context, spaceId)
            val result = ArrayList<IEmbeddedMaterial>()
            result.addAll(adMaterialList)
            return result
        }
        return null
    }

    /**
     * The result of scheduleShow may be null; the fetch event is still reported.
     */
    override fun fetchPopupMaterial(spaceId: Int): IPopupMaterial? {
        val context = sHostContext
        if (context != null) {
            if (!ArmadaUtils.isAvailable(context)) {
                return null
            }
            val adapter = findPopupSource(spaceId)
            adapter?:return null
            val result = adapter.scheduleShow(context)
            if (sDebugMode) {
                ArmadaLogger.instance.info(PlacementInfo(spaceId), StringFog.decrypt(""))
            }
            EventReporter.instance.get().reportFetch(context, spaceId)
            return result
        }
        return null
    }

    /**
     * Same checks and reporting as the popup fetch, against the strip source.
     */
    override fun fetchStripMaterial(spaceId: Int): IStripMaterial? {
        val context = sHostContext
        if (context != null) {
            if (!ArmadaUtils.isAvailable(context)) {
                return null
            }
            val adapter = findStripSource(spaceId)
            adapter?:return null

            val result = adapter.scheduleShow(context)
            if (sDebugMode) {
                ArmadaLogger.instance.info(PlacementInfo(spaceId), StringFog.decrypt(""))
            }
            EventReporter.instance.get().reportFetch(context, spaceId)
            return result
        }
        return null
    }

    /**
     * Same checks and reporting as the popup fetch, against the notification source.
     */
    override fun fetchNotificationMaterial(spaceId: Int): INotificationMaterial? {
        val context = sHostContext
        if (context != null) {
            if (!ArmadaUtils.isAvailable(context)) {
                return null
            }
            val adapter = findNotificationSource(spaceId)
            adapter?:return null
            val result = adapter.scheduleShow(context)
            if (sDebugMode) {
                ArmadaLogger.instance.info(PlacementInfo(spaceId), StringFog.decrypt(""))
            }
            EventReporter.instance.get().reportFetch(context, spaceId)
            return result
        }
        return null
    }

    /**
     * Same checks and reporting as the popup fetch; the result is cast to the incentive type on
     * return.
     */
    override fun fetchIncentiveMaterial(spaceId: Int): IIncentiveMaterial? {
        val context = sHostContext
        if (context != null) {
            if (!ArmadaUtils.isAvailable(context)) {
                return null
            }
            val adapter = findIncentiveSource(spaceId)
            adapter?:return null
            val result = adapter.scheduleShow(context)
            if (sDebugMode) {
                ArmadaLogger.instance.info(PlacementInfo(spaceId), StringFog.decrypt(""))
            }
            EventReporter.instance.get().reportFetch(context, spaceId)
            return result as IIncentiveMaterial?
        }
        return null
    }

    /**
     * A second deposit under the same id replaces the first.
     */
    override fun depositMaterial(pbMid: Long, material: IMaterial) {
        mAdBank[pbMid] = material
    }

    override fun withDrawMaterial(pbMid: Long): IMaterial? {
        return mAdBank.remove(pbMid)
    }

    override fun startAutoCache(spaceId: Int) {
        val source = findAdsSource(spaceId)
        source?.startAutoCache()
    }

    override fun stopAutoCache(spaceId: Int) {
        val source = findAdsSource(spaceId)
        source?.stopAutoCache()
    }

    /**
     * Releases the source's slots; does nothing for a space without a source.
     */
    override fun finishRequest(spaceId: Int) {
        val source = findAdsSource(spaceId)
        source?.releaseSlots()
    }

    /**
     * Returns a fresh FunctionConfig when no updater exists, as before initialize.
     */
    override fun updateFunctionConfig(spaceId: Int): IFunctionConfig {
        return sFunctionConfigUpdater?.updateConfig(spaceId) ?: FunctionConfig()
    }

    override fun getCurrentFunctionConfig(spaceId: Int): IFunctionConfig {
        return sFunctionConfigUpdater?.currentConfig(spaceId) ?: FunctionConfig()
    }

    /**
     * Throws IllegalStateException when the space has no source.
     */
    override fun setClickableView(spaceId: Int, views: List<MaterialViewElement>, clickable: Boolean) {
        val source = findAdsSource(spaceId) ?: throw IllegalStateException(StringFog.decrypt(""))
        source.elementRegistry
                .setClickableViews(views, clickable)
    }

    /**
     * Applies the views once for each platform whose embedded type name equals loaderType; with no
     * match nothing happens, and the exception is thrown only when a match exists but the space
     * has no source.
     */
    override fun setClickableView(
            spaceId: Int,
            loaderType: String,
            views: List<MaterialViewElement>,
            clickable: Boolean
    ) {
        val platforms = mPlatforms?.toList()
        for (platform in platforms ?: emptyList()) {
            val embeddedType = platform.embeddedType
            if (embeddedType != null && embeddedType.getTypeName() == loaderType) {
                val source = findAdsSource(spaceId) ?: throw IllegalStateException(StringFog.decrypt(""))
                source.elementRegistry
                        .setClickableViews(embeddedType, views, clickable)
            }
        }
    }

    override fun getSearchId(spaceId: Int): String {
        return ArmadaUtils.getSearchId(spaceId)
    }

    /**
     * The four SSP methods differ only in the first SSPInfo argument, 1 through 4, and each sends
     * a single SSPInfo.
     */
    override fun sendSSPRequest(spaceId: Int, id: Int, pkg: String, cls: String?) {
        val ssp = SSPInfo(1, id, spaceId, pkg, cls, null, null)
        ssp.sendSSP()
    }

    override fun sendSSPFill(spaceId: Int, id: Int, pkg: String, cls: String?) {
        val ssp = SSPInfo(2, id, spaceId, pkg, cls, null, null)
        ssp.sendSSP()
    }

    override fun sendSSPEd(spaceId: Int, id: Int, pkg: String, cls: String) {
        val ssp = SSPInfo(3, id, spaceId, pkg, cls, null, null)
        ssp.sendSSP()
    }

    override fun sendSSPClick(spaceId: Int, id: Int, pkg: String, cls: String) {
        val ssp = SSPInfo(4, id, spaceId, pkg, cls, null, null)
        ssp.sendSSP()
    }

    /**
     * Each source adds its cached counts into the four slots, and the totals are written under
     * four keys. WebView info is then looked up once and cached; if the package is not found it
     * stays 0 and empty, and the lookup repeats next time. Without a host context the method
     * returns after the counts, leaving the WebView keys out.
     */
    fun recordCacheCount(countValues: HashMap<String, Any>) {
         val values =intArrayOf(0, 0, 0, 0)
        for (i in 0..3) {
            values[i] = 0
        }
        // each source adds its cached materials to the counters by slot type
        for (source in mEmbeddedSources.values) {
            source.addCacheCount(values)
        }
        for (s in mStripSources.values) {
            s.addCacheCount(values)
        }
        for (adapter in mPopupSources.values) {
            adapter.addCacheCount(values)
        }
        for (incentive in mIncentiveSources.values) {
            incentive.addCacheCount(values)
        }
        for (notification in mNotificationSources.values){
            notification.addCacheCount(values)
        }

        countValues[StringFog.decrypt("")] = values[NATIVE_INDEX]
        countValues[StringFog.decrypt("")] = values[BANNER_INDEX]
        countValues[StringFog.decrypt("")] = values[INTERSTITIAL_INDEX]
        countValues[StringFog.decrypt("")] = values[REWARD_INDEX]

        // record WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sWebViewVersionCode == 0 || TextUtils.isEmpty(sWebViewVersionName)) {
                val app: Context = sHostContext ?: return
                val packageMgr = app.packageManager ?: return
                try {
                    val pi = packageMgr.getPackageInfo(PKG_WEBVIEW, 0)
                    if (pi != null) {
                        sWebViewVersionCode = pi.versionCode
                        sWebViewVersionName = pi.versionName ?: ""
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            countValues[StringFog.decrypt("")] = sWebViewVersionCode
            countValues[StringFog.decrypt("")] = sWebViewVersionName
        }

    }

    /**
     * Every source in all five maps releases its cache, and the summed count of released items is
     * recorded as one value.
     */
    fun onLowMemory() {
        var cleared = 0
        for (source in mEmbeddedSources.values) {
            cleared += source.releaseCache()
        }
        for (s in mStripSources.values) {
            cleared += s.releaseCache()
        }
        for (adapter in mPopupSources.values) {
            cleared += adapter.releaseCache()
        }
        for (incentive in mIncentiveSources.values) {
            cleared += incentive.releaseCache()
        }
        for (notification in mNotificationSources.values){
            cleared += notification.releaseCache()
        }
        sDataCollect?.recordData(StringFog.decrypt(""), cleared)
    }

    /**
     * Registered by initialize only for an Application host; configuration changes are ignored.
     */
    class ArmadaLowMemoryListener : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {}
        override fun onLowMemory() {
            ArmadaManager.instance.onLowMemory()
            ExceptionTrack.onLowMemory()
        }
    }

    /**
     * without sync
     */
    fun allowBannerAdLoad(): Boolean {
        // Each true result takes a slot that must be returned by exactly one call to
        // onBannerAdFailed or onBannerAdCached. Example: with 3 loads in flight this returns false
        // until one of them finishes.
        if (mLoadingBannerCount < LOADING_BANNER_COUNT) {
            mLoadingBannerCount += 1
            return true
        }
        return false
    }

    fun onBannerAdFailed() {
        mLoadingBannerCount -= 1
    }

    /**
     * Frees a loading slot, then sums cached materials across embedded, strip and popup sources
     * and picks the one with the smallest minExpireTime. Example: sources with 2 and 3 cached and
     * expiry 100 and 50 give a count of 5, which is above 3, so the second source refreshes. Ties
     * keep the first source seen, and if every expiry is Long.MAX_VALUE no target is chosen.
     */
    fun onBannerAdCached() {
        mLoadingBannerCount -= 1

        var soonestExpireTime = Long.MAX_VALUE
        var target: MaterialLoader? = null
        var count = 0

        for (source in mEmbeddedSources.values) {
            count+= source.countCachedMaterials()
            val expireTime = source.minExpireTime()
            if (expireTime < soonestExpireTime) {
                soonestExpireTime = expireTime
                target = source
            }
        }

        for (s in mStripSources.values) {
            count+= s.countCachedMaterials()
            val expireTime = s.minExpireTime()
            if (expireTime < soonestExpireTime) {
                soonestExpireTime = expireTime
                target = s
            }
        }

        for (p in mPopupSources.values) {
            count+= p.countCachedMaterials()
            val expireTime = p.minExpireTime()
            if (expireTime < soonestExpireTime) {
                soonestExpireTime = expireTime
                target = p
            }
        }

        if (count > CACHED_BANNER_COUNT) {
            target?.refreshSoonestExpiring()
        }
    }

    /**
     * A stored switch of 3 forces true and 2 forces false; any other value defers to hostConfig.
     */
    override fun isFunctionEnabled(spaceId: Int, hostConfig: Boolean): Boolean {
        val settings = sSettings
        if (settings != null) {
            when (settings.getSwitch(spaceId)) {
                3 -> return true
                2 -> return false
                else -> return hostConfig
            }
        }
        // Without settings the answer is false whatever hostConfig says.
        return false
    }

    override fun forbidFunctionForMemory(): Boolean {
        return SwitchHelper.controller.isForbiddenForMemory()
    }

    /**
     * Returns early when either context or the settings are missing, or when ArmadaUtils.isEnabled
     * is false for the plugin context.
     */
    override fun updateSwitches() {
        val hostContext = sHostContext ?: return
        val pluginContext = sPluginContext ?: return
        val settings = sSettings ?: return
        val containsEnabledSwitch = ArmadaUtils.isEnabled(pluginContext)
        if (!containsEnabledSwitch) {
            return
        }

        // Forces one immediate update if any internal space's stored switch is still 0.
        var shouldFetchSwitch = false
        val switchIds = switchIds
        for (id in switchIds) {
            if (settings.getSwitch(id) == 0) {
                shouldFetchSwitch = true
                break
            }
        }
        if (shouldFetchSwitch) {
            if (sDebugMode) {
                ArmadaLogger.instance.debug(StringFog.decrypt(""))
            }
            SwitchUpdater.forceUpdate()
        }

        // Schedules an hourly inexact broadcast to the host package, starting now. Using the same
        // request code and FLAG_UPDATE_CURRENT on each call reuses one PendingIntent, so repeated
        // calls replace the alarm rather than adding more.
        val updaterIntent = Intent()
        updaterIntent.setPackage(hostContext.packageName)
        updaterIntent.action = StringFog.decrypt("")
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT
        val pendingIntent = PendingIntent.getBroadcast(pluginContext, StringFog.decrypt("").hashCode(), updaterIntent, pendingIntentFlags)
        val alarmManager = pluginContext.getSystemService(StringFog.decrypt("")) as AlarmManager?
        if (alarmManager != null) {
            try {
                // Any failure to set the alarm is caught and printed, so the switch update above
                // still stands.
                alarmManager.setInexactRepeating(AlarmManager.RTC, TimeUtil.now(), AlarmManager.INTERVAL_HOUR, pendingIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun forceUpdateSwitches() {
        SwitchUpdater.forceUpdate()
    }

    override fun registerSwitchListener(spaceId: Int, listener: ISwitchListener) {
        mSwitchListeners[spaceId] = listener
    }

    override fun unregisterSwitchListener(spaceId: Int) {
        mSwitchListeners.remove(spaceId)
    }

    /**
     * Always false, whatever the id.
     */
    override fun needPendStartPopupActivity(id: Int): Boolean {
        return false
    }

    override fun pendStartPopupActivity(id: Int, pending: Boolean){
    }

    override fun setAppConfigSpaces(spaces: List<Int>) {
        mAppsPriorityHelper.setSpaces(spaces)
    }

    override fun getAppsConfig(spaceId: Int): String {
        return mAppsPriorityHelper.getConfig(spaceId)
    }

    override fun setAppsConfig(arr: String) {}

    /**
     * Runs a normal, non-forced update, and only when ArmadaUtils.isEnabled is true for the plugin
     * context.
     */
    override fun onSwitchUpdateEvent() {
        val context = sPluginContext ?: return
        val containsEnabledSwitch = ArmadaUtils.isEnabled(context)
        if (!containsEnabledSwitch) {
            return
        }
        SwitchUpdater.update()
    }

    override fun addSwitchReferrerListener(listener: ISwitchReferrerListener) {
        mSwitchReferrerListeners.add(listener)
    }

    override fun removeSwitchReferrerListener(listener: ISwitchReferrerListener) {
        mSwitchReferrerListeners.remove(listener)
    }

    /**
     * Does nothing when no listener is registered for the space.
     */
    fun onSwitchOn(spaceId: Int) {
        val listener = mSwitchListeners[spaceId]
        listener?.onSwitchChanged(true)
    }

    fun onSwitchOff(spaceId: Int) {
        val listener = mSwitchListeners[spaceId]
        listener?.onSwitchChanged(false)
    }

    /**
     * Every registered listener receives both values in the set's iteration order.
     */
    fun onSwitchReferrerUpdated(referrer: String?, refer: String?) {
        val listeners: Set<ISwitchReferrerListener> = mSwitchReferrerListeners
        for (listener in listeners) {
            listener.onReferrerUpdated(referrer, refer)
        }
    }

    override fun getMaterialErrorCode(spaceId: Int): MaterialErrorCode {
        return LoadReporter.instance.getErrorCode(spaceId)
    }

    override fun getMaterialConfigErrorCode(spaceId: Int): Int {
        return LoadReporter.instance.getConfigErrorCode(spaceId)
    }

    /**
     * Replaces any extras set earlier for the space; getExtraParams returns them unchanged.
     */
    override fun addRequestParam(spaceId: Int, extras: Map<String, String>) {
        mExtraParams[spaceId] = extras
    }

    fun getExtraParams(spaceId: Int): Map<String, String>? {
        return mExtraParams[spaceId]
    }

    /**
     * @param spaceId the space id
     * @return ConfigErrorCode
     */
    override fun getSwitchConfigErrorCode(spaceId: Int): Int {
        val settings = sSettings
        var result: Int
        if (settings != null) {
            val switchValue = settings.getSwitch(spaceId)
            result = settings.switchConfigErrorCode
            if (switchValue != 2 && switchValue != 3 && result == 0) {
                result = 8001
            }
        } else {
            result = 8004
        }
        return result
    }


    /**
     * Takes the later of the two stored timestamps for the space, or 0 without settings.
     */
    override fun getFunctionConfigVersionTimestamp(spaceId: Int): Long{
        val settings = sSettings
        if (settings!=null){
            return Math.max(settings.getFunctionConfigVersionTimestamp(spaceId), settings.getFunctionConfigConfigTimestamp(spaceId))
        }

        return 0
    }


    /**
     * Takes the later of the two stored timestamps for the space, or 0 without settings.
     */
    override fun getArmadaConfigVersionTimestamp(spaceId: Int): Long{
        val settings = sSettings
        if (settings!=null){
            return Math.max(settings.getMaterialConfigVersionTimestamp(spaceId), settings.getMaterialConfigConfigTimestamp(spaceId))
        }

        return 0
    }


    /**
     * False when settings are absent, because the null lookup counts as empty.
     */
    override fun hasBackupMaterialConfig(spaceId: Int): Boolean {
        val settings = sSettings
        return !TextUtils.isEmpty(settings?.getBackupMaterialConfig(spaceId))
    }

    override fun setBackupMaterialConfig(spaceId: Int, config: String) {
        sSettings?.setBackupMaterialConfig(spaceId, config)
    }

    override fun setBackupFunctionConfig(spaceId: Int, config: String) {
        sSettings?.setBackupFunctionConfig(spaceId, config)
    }

    /**
     * Applies only to popup sources; other source kinds for the same id are not changed.
     */
    override fun setPopUpTemplate(spaceId: Int, id: String){
        mPopupSources[spaceId]?.config?.setPopUpTemplate(id)
    }

    override fun setChoicePlacement(spaceId: Int, plm: ChoicePlacement) {

        findAdsSource(spaceId)?.config?.setChoicePlacement(plm)

    }

    /**
     * The answer comes from the violation detector alone; spaceId does not affect it.
     */
    override fun isShowable(spaceId: Int): Boolean {
        return ViolationDetector.instance.get().canShow()
    }

    override fun appendBlockData(values: Map<String, Any>) {
        ViolationDetector.instance.get().appendBlockData(values)
    }

    override fun setLauncherActivity(name: String) {
        ViolationDetector.instance.get().setLauncherActivity(name)
    }

    override fun setLauncherSessionOrigin(origin: String) {
        ViolationDetector.instance.get().setLauncherSessionOrigin(origin)
    }

    /**
     * Collects six values for the space and records them once. With error N and a ready cache, the
     * type, load time and loader name come from the first cached result.
     */
    override fun recordShouldShow(spaceId: Int) {
        // record shouldShow info
        var adType = StringFog.decrypt("")
        var source = ""
        var loadTime = 0L
        val errorCode = getMaterialErrorCode(spaceId)
        var cacheStatus: Int
        // hasCache records this query in CacheStateRecorder before the status is read on the next
        // line.
        val hasCache = hasCache(spaceId)
        cacheStatus = CacheStateRecorder.instance.getStatus(spaceId).cacheStatus
        if (errorCode == MaterialErrorCode.N && hasCache) {
            val loadingSource = findAdsSource(spaceId)
            if (loadingSource != null) {
                val m = loadingSource.getFirstResult()
                if (m != null) {
                    val type = m.getPlacementKey()
                    if (type != null) {
                        adType = type
                    }
                    val cacheTime = CacheStateRecorder.instance.getCacheTime(spaceId,m.loaderType?.typeName?:"",m.getPlacementKey()?:"")
                    loadTime = cacheTime
                    source = m.loaderType?.typeName ?: ""
                }
            }
        } else if (cacheStatus == 0) {
            cacheStatus = if (errorCode == MaterialErrorCode.NF) {
                CacheStateRecorder.CacheStatus.CACHE_STATUS_FAIL_NO_FILL.cacheStatus
            } else if (errorCode == MaterialErrorCode.CFG) {
                CacheStateRecorder.CacheStatus.CACHE_STATUS_NO_CONFIG.cacheStatus
            } else if (errorCode == MaterialErrorCode.N || errorCode == MaterialErrorCode.NT || errorCode == MaterialErrorCode.MM) {
                CacheStateRecorder.CacheStatus.CACHE_STATUS_FAIL_NO_REQUEST.cacheStatus
            } else {
                CacheStateRecorder.CacheStatus.CACHE_STATUS_NONE.cacheStatus
            }
        }
        // Values not filled above keep their defaults: an empty loader name, a load time of 0, and
        // the initial type value.
        val values = HashMap<String, Any>()
        values[StringFog.decrypt("")] = spaceId
        values[StringFog.decrypt("")] = cacheStatus
        values[StringFog.decrypt("")] = source
        values[StringFog.decrypt("")] = adType
        values[StringFog.decrypt("")] = loadTime
        values[StringFog.decrypt("")] = errorCode.getErrorCode()
        sDataCollect?.recordData(StringFog.decrypt(""), values)
    }

}
