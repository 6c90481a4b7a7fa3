/*
 * Loads and schedules materials for one placement. Sessions are attached through attachRequest or
 * bindRequest, and once loader types are known, startRequest posts work to a private handler
 * thread. That work rebuilds the slots and loaders from test or stored (possibly remote)
 * configuration, starts a configuration update, and shows the slots only when the configuration is
 * present and its version matches. Slots report back through onSlotUpdated, onSlotChanged,
 * showNextSlot, advanceToNext and onSlotCompleted. dispatchResult, evaluateResults and a timeout
 * runnable then finish or fail the session. The request, slots, loaders and the waiting and
 * loading flags are shared state, and loadMaterialConfig runs only inside tasks posted to the
 * handler.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MaterialErrorCode
import com.gardavio.android.armada.api.MaterialRequestType
import com.gardavio.android.armada.api.MaterialViewElement
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.ElementFilter
import com.gardavio.android.armada.http.MaterialConfig
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.loader.BaseLoader
import com.gardavio.android.armada.loader.CallbackLoader
import com.gardavio.android.armada.loader.DedupLoader
import com.gardavio.android.armada.loader.MainThreadLoader
import com.gardavio.android.armada.loader.QueuedLoader
import com.gardavio.android.armada.loader.SingleLoader
import com.gardavio.android.armada.utility.ArmadaLogger
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SearchIdUtils
import com.gardavio.android.armada.utility.TimeUtil
import com.gardavio.android.armada.utility.testing.LoadConfigParser
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import com.yz.fortune.runner.StringFog
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Instances come only from subclasses, which can override maxSlots, onConfigParsed and
 * scheduleShow; the placement given here is also the default for the scheduler size and for every
 * loader and slot built later.
 */
abstract class MaterialLoader protected constructor(placement: PlacementInfo) {
    var config = placement

    /**
     * The first use starts a dedicated thread, and every task posted here runs on its looper one
     * at a time, so configuration parsing, request starts, configuration updates and timeouts
     * never interleave with each other.
     */
    private val handler by lazy {
        val thread = HandlerThread(StringFog.decrypt(""))
        thread.start()
        Handler(thread.looper)
    }

    /**
     * Built on first access from this loader and the global updater function held by
     * ArmadaManager; its isRunning, configVersion and materialSettings results steer both parsing
     * and the refresh check.
     */
    val configUpdater: ConfigUpdater by lazy {
        createConfigUpdater()
    }

    fun createConfigUpdater(): ConfigUpdater {
        return ConfigUpdater(this, ArmadaManager.sFunctionConfigUpdater)
    }

    /**
     * Passed unchanged to every slot and sequence task built in loadMaterialConfig.
     */
    open protected val maxSlots: Int
        get() = 1

    /**
     * Sized from config.adCount when the object is built, so a later change to config does not
     * resize it; it is started for each new session in attachRequest and handed to every slot in
     * collectMaterials.
     */
    var scheduler: Scheduler = Scheduler(config.adCount)

    /**
     * Holds the count of the last successfully parsed stored configuration and is compared against
     * configUpdater.configVersion in needsRefresh and collectMaterials; clearAll resets it to 0,
     * and the test-parser path leaves it unchanged.
     */
    var materialCount = 0

    /**
     * Stays null until initWithLoaderTypes or setLoaderTypes runs; while null, attachRequest and
     * bindRequest store the session without starting it, and findOrCreateLoader can only reuse
     * loaders that already exist.
     */
    private var loaderTypes: Set<IMaterialLoaderType>? = null

    /**
     * The single current session; every slot callback checks that it is still loading before
     * acting on it.
     */
    private var request: MaterialLoadSession? = null
    /**
     * True when no usable configuration exists (empty content, failed parse, or clearAll), which
     * makes needsRefresh true so requests wait for a configuration update instead of showing
     * slots.
     */
    private var waiting = false
    /**
     * True from startLoading until updateConfig, loadAsync or reportError finishes, keeping at
     * most one configuration update in flight.
     */
    private var loading = false
    private var paused = false
    /**
     * Cached search id shared by an SSP request report and its matching response report.
     */
    private var sessionId: String? = null
    private var requestTime = 0L
    /**
     * Gates joinSlotNames; it is set from the parsed configuration's cacheable flag or from the
     * test parser.
     */
    private var cacheEnabled = false
    /**
     * Copy-on-write, so callers iterating from other threads keep a stable snapshot while
     * loadMaterialConfig assigns a fresh list.
     */
    var loaders: CopyOnWriteArrayList<BaseLoader> = CopyOnWriteArrayList()
    /**
     * Ordered with primary slots first and backup slots after; a slot's position is what gets
     * reported to the session and what showNextSlot and advanceToNext use to find the next slot.
     */
    private var slots = ArrayList<MaterialSlot>()
    private val pendingSlots = ArrayList<MaterialSlot>()
    /**
     * Maps each loader to the view elements it accepts, filled while parsing element types and
     * consulted by every slot in collectMaterials.
     */
    val elementRegistry = ElementFilter()


    /**
     * Takes effect only once, while no types are set and a host context exists. Preloading is
     * posted before startRequest posts its own task, so on the same handler it runs first. A
     * session attached earlier is started here only if it is still loading.
     */
    fun initWithLoaderTypes(types: Set<IMaterialLoaderType>) {
        val hostContext = ArmadaManager.sHostContext
        if (loaderTypes == null && hostContext != null) {
            loaderTypes = types
            handler.post {
                MaterialInitializer.preloadMaterials(hostContext, this, types)
            }
            if (request?.loading == true) {
                startRequest(hostContext)
            }
            waiting = false
        }
    }

    /**
     * Replaces the types unconditionally, without preloading and without starting a pending
     * session.
     */
    fun setLoaderTypes(types: Set<IMaterialLoaderType>) {
        loaderTypes = types
    }

    /**
     * Returns an empty array when no loader types are set.
     */
    fun buildLoaderTypesArray(): JSONArray {
        val array = JSONArray()
        loaderTypes?.forEach { type ->
            array.put(type.getTypeName())
        }
        return array
    }

    /**
     * Largest loadedTime over all loaders; 0 when there are no loaders or none reports a positive
     * time.
     */
    fun maxRequestTime(): Long {
        var max = 0L
        loaders.forEach { loader ->
            val t = loader.loadedTime()
            if (t > max) max = t
        }
        return max
    }

    /**
     * Only CallbackLoader instances are counted; every other loader type is ignored.
     */
    fun countCachedMaterials(): Int {
        var count = 0
        loaders.forEach { loader ->
            if (loader is CallbackLoader) {
                count += loader.materialCount()
            }
        }
        return count
    }

    /**
     * Ignores non-positive expire times and returns Long.MAX_VALUE when none remain; for example,
     * expire times 0, 500 and 300 give 300.
     */
    fun minExpireTime(): Long {
        var min = Long.MAX_VALUE
        loaders.forEach { loader ->
            if (loader is CallbackLoader) {
                val t = loader.expireTime()
                if (t > 0L && t < min) min = t
            }
        }
        return min
    }

    /** 缓存开启时收集所有槽位名称并拼接 */
    fun joinSlotNames(): String? {
        // Returns null rather than an empty result when caching is off, so collectMaterials then
        // sets null slot names on every material.
        if (!cacheEnabled) return null
        val names = ArrayList<String>()
        slots.forEach { slot ->
            val name = slot.groupName()
            if (!TextUtils.isEmpty(name)) names.add(name!!)
        }
        // Places the separator only between names, never after the last one; names a and b give a,
        // separator, b, and with no names the result is an empty string rather than null.
        var joined = ""
        for (i in names.indices) {
            joined += names[i]
            if (i < names.size - 1) {
                joined += separator
            }
        }
        return joined
    }

    /**
     * Reuses the first loader whose type and placement match and updates its count and payload.
     * Otherwise it builds one from the first loader type that matches the name, can work, and has
     * a placement when it needs one. A newly built loader is not added to loaders; the caller
     * collects it. The result is null without types, without a host context, without a matching
     * type, or for an unknown source type.
     */
    fun findOrCreateLoader(typeName: String, placement: String?, count: Int, extra: String?): BaseLoader? {
        loaders.forEach { loader ->
            if (loader.matches(typeName, placement)) {
                loader.setCount(count)
                loader.setPayload(extra)
                return loader
            }
        }
        val types = loaderTypes
        types?.let {
            val hostContext = ArmadaManager.sHostContext
            if (hostContext == null) return null
            for (type in it) {
                if (type.getTypeName() == typeName && type.canWork()
                    && (!type.needPlacement() || !TextUtils.isEmpty(placement))
                ) {
                    // The platform for the chosen type is initialized before its load
                    // implementation is created.
                    MaterialInitializer.initializePlatform(hostContext, type)
                    // A null slot placement is passed on as an empty string.
                    val impl = type.createLoadImpl(config.placementId, placement ?: "", config.extras)
                    val loader =
                        createLoader(type.getSourceType(), config, impl, placement, count)
                    loader?.setPayload(extra)
                    return loader
                }
            }
        }
        return null
    }

    fun createLoader(
        sourceType: Int,
        placement: PlacementInfo,
        impl: LoadImpl,
        slotPlacement: String?,
        count: Int
    ): BaseLoader? {
        // Source types 1 to 5 each select one loader class; any other value returns null, and
        // callers then skip that element.
        when (sourceType) {
            1 -> return DedupLoader(placement, impl, slotPlacement, count)
            2 -> return MainThreadLoader(placement, impl, slotPlacement, count)
            3 -> return CallbackLoader(placement, impl, slotPlacement, count)
            4 -> return SingleLoader(placement, impl, slotPlacement, count)
            5 -> return QueuedLoader(placement, impl, slotPlacement, count)
        }
        return null
    }

    /**
     * Rebuilds slots and loaders from one of two sources. When configUpdater.isRunning() is true,
     * the groups come from LoadConfigParser. Otherwise they come from the stored material settings
     * JSON for this placement. Either way, old slots are released and unused loaders are refreshed
     * before the new lists take over.
     */
    private fun loadMaterialConfig() {
        if (configUpdater.isRunning()) {
            // Leaves the current slots and loaders untouched when the parser has nothing for this
            // placement.
            val parsed = LoadConfigParser.loadAll(config.placementId) ?: return
            val primary = ArrayList<MaterialSlot>()
            val backup = ArrayList<MaterialSlot>()
            val allLoaders = ArrayList<BaseLoader>()

            parsed.forEach { parsedGroup ->
                val slotLoaders = ArrayList<BaseLoader>()
                // Groups without slot names are skipped entirely.
                val names = parsedGroup.slotNames() ?: return@forEach
                names.forEachIndexed { index, name ->
                    val type = LoadConfigParser.defaultPlacementOf(name)
                    // Parser-built loaders get count 0 and no payload; the default placement for
                    // the name comes from the parser.
                    val loader = findOrCreateLoader(name, type, 0, null)
                    if (loader != null) {
                        loader.setAutoCache(LoadConfigParser.autoCacheEnabled() && !parsedGroup.isBackup())
                        // The weight used is the one at the same position as the slot name.
                        parsedGroup.weights()?.let { loader.setWeight(it[index]) }
                        LoadConfigParser.testConfigs()[config.placementId]?.let {
                            loader.setAutoCacheSupported(it.supportAutoCacheTypes.contains(loader.typeName()))
                        }
                        slotLoaders.add(loader)
                    }
                }
                allLoaders.addAll(slotLoaders)

                // A sequence task replaces the plain slot only when the parser marks the placement
                // as PRL and the current request is also of PRL type; both kinds go into the
                // MaterialSlot lists.
                val slot =
                    if (LoadConfigParser.isPrl(config.placementId) && request?.requestType == MaterialRequestType.PRL) {
                        MaterialSequenceTask(
                            config,
                            parsedGroup.autoReload(),
                            parsedGroup.count(),
                            this,
                            slotLoaders,
                            maxSlots
                        )
                    } else {
                        MaterialSlot(
                            config,
                            parsedGroup.inPriorityOrder(),
                            parsedGroup.autoReload(),
                            parsedGroup.count(),
                            this,
                            slotLoaders,
                            maxSlots,
                            LoadConfigParser.autoCacheEnabled() && !parsedGroup.isBackup()
                        )
                    }
                slot.setBackup(parsedGroup.isBackup())
                if (!parsedGroup.isBackup()) primary.add(slot) else backup.add(slot)
            }

            // Old slots are released before the swap, and the new list always puts primary slots
            // ahead of backup slots whatever order the groups were parsed in.
            slots.forEach { it.release() }
            slots = ArrayList<MaterialSlot>().also { temp ->
                temp.addAll(primary)
                temp.addAll(backup)
            }

            // Loaders that survive into the new configuration are removed from the old list first,
            // so only loaders no longer used get refreshed. For example, old loaders A and B with
            // new loaders B and C leave A to refresh, and the list becomes B and C.
            loaders.removeAll(allLoaders)
            loaders.forEach { it.refresh() }
            loaders = CopyOnWriteArrayList(allLoaders)
            // The parser path reports null to the hook and does not touch materialCount or
            // waiting.
            onConfigParsed(null)
            cacheEnabled = LoadConfigParser.autoCacheEnabled()
        } else {
            // The primary stored configuration is preferred; when it is empty an event is recorded
            // and the backup configuration is used instead.
            var content = configUpdater.materialSettings()?.getMaterialConfig(config.placementId)
            val backupContent = configUpdater.materialSettings()?.getBackupMaterialConfig(config.placementId)
            if (TextUtils.isEmpty(content)) {
                recordEvent(StringFog.decrypt(""))
                content = backupContent
            }

            val primary = ArrayList<MaterialSlot>()
            val backup = ArrayList<MaterialSlot>()
            val allLoaders = ArrayList<BaseLoader>()

            if (!TextUtils.isEmpty(content)) {
                // A non-zero check code is only reported; parsing continues with the same content.
                val checkCode = SearchIdUtils.checkConfig(content!!)
                if (checkCode != 0) {
                    LoadReporter.report(config.placementId, checkCode)
                }
                try {
                    val gson = Gson()
                    var configEntry = gson.fromJson(content, MaterialConfig::class.java)
                    val configId = configEntry?.configId()
                    val autoCache = configEntry?.cacheable() ?: false

                    // When the configuration points to a remote entry, the JSON fetched by its key
                    // replaces it after trimming control and space characters at both ends. A null
                    // fetch keeps the local entry. configId and the auto-cache flag were already
                    // read from the local entry.
                    if (configEntry != null && configEntry.hasRemoteConfig()) {
                        val remoteKey = configEntry.remoteKey()
                        if (!TextUtils.isEmpty(remoteKey)) {
                            val remoteJson = CoreHelper.get(remoteKey!!)
                            if (remoteJson != null) {
                                configEntry = gson.fromJson(remoteJson.trim { it <= ' ' }, MaterialConfig::class.java)
                            }
                        }
                    }

                    val primaryGroups = configEntry?.primaryGroups() ?: null
                    val secondaryGroups = configEntry?.secondaryGroups() ?: null
                    // A missing configuration and a configuration without primary groups each
                    // record their own event; both then clear everything, which sets waiting, and
                    // stop here.
                    if (configEntry == null || primaryGroups == null) {
                        if (configEntry != null) {
                            recordEvent(StringFog.decrypt(""))
                        } else {
                            recordEvent(StringFog.decrypt(""))
                        }
                        clearAll()
                        return
                    }

                    // A single index walks the primary groups and then the secondary ones; with 2
                    // primary and 3 secondary groups the total is 5, and index 3 is a backup that
                    // reads secondaryGroups[1].
                    val totalGroups = primaryGroups.size + (secondaryGroups?.size ?: 0)
                    for (index in 0 until totalGroups) {
                        val isBackup = index >= primaryGroups.size
                        val group = if (isBackup && secondaryGroups != null) {
                            secondaryGroups[index - primaryGroups.size]
                        } else {
                            primaryGroups[index]
                        }
                        val priority = group.enabled()
                        val autoCount = group.autoRefresh()
                        val limit = group.limit()
                        val groupLoaders = ArrayList<BaseLoader>()

                        group.elements()?.forEach { element ->
                            val type = element.typeName()
                            if (type != null) {
                                val pid = element.placementId()
                                var exists = false
                                // Skips an element whose type and placement already match a loader
                                // built earlier in this same group.
                                groupLoaders.forEach { existing ->
                                    if (existing.matches(type, pid)) exists = true
                                }
                                if (!exists) {
                                    // Every loader in the configuration gets the
                                    // configuration-wide count, and the config id becomes its
                                    // payload.
                                    val loader = findOrCreateLoader(type, pid, configEntry.count(), configId)
                                    if (loader != null) {
                                        // The limit is applied only when positive, while range,
                                        // timing and bounds are always overwritten from the
                                        // element.
                                        if (element.limit() > 0) loader.setLimit(element.limit())
                                        loader.setRange(element.minValue(), element.maxValue())
                                        loader.setTiming(element.delay(), element.interval())
                                        loader.setBounds(element.maxCount(), element.minCount())

                                        val types = ArrayList<MaterialViewElement>()
                                        var filterType: Boolean? = null
                                        val typeList = element.types()
                                        // An empty or absent type list registers nothing.
                                        // Otherwise known tags are collected with the flag false,
                                        // and unknown tags are dropped. If the all tag appears
                                        // anywhere (compared ignoring case), the flag becomes true
                                        // and the collected tags are discarded. For example, a cta
                                        // tag plus an unknown tag registers false with CTA only.
                                        if (typeList != null && typeList.isNotEmpty()) {
                                            filterType = false
                                            for (tag in typeList) {
                                                if (MaterialConfig.ConfigElement.allTag().equals(tag, true)) {
                                                    filterType = true
                                                    types.clear()
                                                    break
                                                }
                                                val vElm = parseElementType(tag)
                                                if (vElm != null) types.add(vElm)
                                            }
                                        }
                                        filterType?.let { elementRegistry.putPlacementElements(loader, types, it) }

                                        // Auto cache, and with it the element weight, applies only
                                        // to primary groups of a cacheable configuration.
                                        loader.setAutoCache(autoCache && !isBackup)
                                        if (autoCache && !isBackup) {
                                            loader.setWeight(element.weight())
                                        }
                                        loader.setAutoCacheSupported(element.autoCacheSupported())
                                        groupLoaders.add(loader)
                                    }
                                }
                            }
                        }
                        allLoaders.addAll(groupLoaders)

                        // The same sequence-versus-slot choice as the parser path, here decided by
                        // the configuration's usesPrl flag together with a PRL request.
                        val slot =
                            if (configEntry.usesPrl() && request?.requestType == MaterialRequestType.PRL) {
                                MaterialSequenceTask(config, autoCount, limit, this, groupLoaders, maxSlots)
                            } else {
                                MaterialSlot(config, priority, autoCount, limit, this, groupLoaders, maxSlots, autoCache && !isBackup)
                            }
                        slot.setBackup(isBackup)
                        if (!isBackup) primary.add(slot) else backup.add(slot)
                    }

                    // Only a fully parsed configuration updates materialCount and cacheEnabled,
                    // swaps in the new slots and loaders, passes the final (possibly remote) entry
                    // to the hook, and clears waiting.
                    materialCount = configEntry.count()
                    cacheEnabled = autoCache
                    recordEvent(StringFog.decrypt(""))
                    slots.forEach { it.release() }
                    slots = ArrayList<MaterialSlot>().also { temp ->
                        temp.addAll(primary)
                        temp.addAll(backup)
                    }

                    loaders.removeAll(allLoaders)
                    loaders.forEach { it.refresh() }
                    loaders = CopyOnWriteArrayList(allLoaders)
                    onConfigParsed(configEntry)
                    waiting = false
                } catch (e: Throwable) {
                    e.printStackTrace()
                    if (ArmadaManager.sDebugMode) ArmadaLogger.debug(config, StringFog.decrypt("") + e.message)
                    clearAll()
                    recordEvent(StringFog.decrypt(""))
                }
            } else {
                // With neither primary nor backup content, existing slots and loaders are kept but
                // waiting is set, so needsRefresh holds the request back.
                waiting = true
                recordEvent(StringFog.decrypt(""))
            }
        }
    }

    /**
     * Each event carries the event name and the placement id; internal placements go to the
     * internal recording call, and nothing is recorded when no data collector is set.
     */
    private fun recordEvent(eventName: String) {
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = eventName
        data[StringFog.decrypt("")] = config.placementId
        if (config.isInternal) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
        }
    }

    /**
     * Leaves the loader with no slots and a zero count while waiting is set, so needsRefresh is
     * true until a configuration parses successfully.
     */
    private fun clearAll() {
        loaders.forEach { it.refresh() }
        loaders.clear()
        slots.forEach { it.release() }
        slots.clear()
        materialCount = 0
        waiting = true
    }

    private fun saveConfig(configJson: String?) {
        // A null configuration is stored as an empty JSON object, and the stored result is then
        // re-dispatched by applyConfig.
        val content = configJson ?: JSONObject().toString()
        configUpdater.materialSettings()?.setMaterialConfig(config.placementId, content)
        applyConfig()
        if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt("") + content)
    }

    /**
     * Comparisons are exact and case-sensitive, unlike the all tag check, which ignores case;
     * unmatched tags give null and are dropped by the caller.
     */
    private fun parseElementType(s: String): MaterialViewElement? {
        return when {
            s == MaterialConfig.ConfigElement.ctaTag() -> MaterialViewElement.CTA
            s == MaterialConfig.ConfigElement.mvTag() -> MaterialViewElement.MV
            s == MaterialConfig.ConfigElement.ttTag() -> MaterialViewElement.TT
            s == MaterialConfig.ConfigElement.dcrtTag() -> MaterialViewElement.DCRT
            s == MaterialConfig.ConfigElement.icTag() -> MaterialViewElement.IC
            else -> null
        }
    }

    fun pause() {
        // Both pause and resume act only on a real state change and push the new paused flag to
        // the dispatcher through applyConfig.
        if (!paused) {
            paused = true
            applyConfig()
        }
    }

    fun resume() {
        if (paused) {
            paused = false
            applyConfig()
        }
    }

    /** Set while the space's auto cache runs (EventReporter loads its cache). */
    var autoCache = false
        private set

    fun startAutoCache() {
        // The flag itself is not passed on here; applyConfig only re-dispatches the current
        // configuration with the paused state.
        autoCache = true
        applyConfig()
    }

    fun stopAutoCache() {
        autoCache = false
        applyConfig()
    }

    /** Drops every cached material of the space; gives their count. */
    fun releaseCache(): Int {
        var count = 0
        loaders.forEach {
            // Each loader's count is read before refresh drops its materials.
            count += it.materialCount()
            it.refresh()
        }
        return count
    }

    /** The first material the slots hand out, null when they have none. */
    open fun scheduleShow(context: Context): BaseMaterial? = collectMaterials(context, 1).firstOrNull()

    /**
     * Does nothing without a host context. In test mode a test configuration for this placement
     * wins; otherwise the stored configuration is parsed, empty content is skipped, and parse
     * errors are printed and swallowed.
     */
    fun applyConfig() {
        val hostContext = ArmadaManager.sHostContext
        if (hostContext != null) {
            if (LoadConfigParser.isTestMode() && LoadConfigParser.testConfigs().containsKey(config.placementId)) {
                LoadConfigParser.testConfigs()[config.placementId]?.let { testCfg ->
                    val wrapper = ConfigWrapper(testCfg)
                    EventReporter.dispatcher().dispatch(hostContext, config.placementId, wrapper, paused)
                }
            } else {
                val content = configUpdater.materialSettings()?.getMaterialConfig(config.placementId)
                if (!TextUtils.isEmpty(content)) {
                    try {
                        val parsed: MaterialConfig = Gson().fromJson(content, MaterialConfig::class.java)
                        val wrapper = ConfigWrapper(parsed)
                        EventReporter.dispatcher().dispatch(hostContext, config.placementId, wrapper, paused)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    @JvmOverloads
    fun attachRequest(context: Context, session: MaterialLoadSession, timeoutMillis: Long = 0L): MaterialLoadSession {
        var result = session
        val current = request
        if (current != null) {
            if (current.loading) {
                current.callBack = session.callBack
                if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
                result = current
                return result
            } else {
                current.cancel()
                session.setTimeoutMillis(timeoutMillis)
                request = session
                scheduler.start()
            }
        } else {
            session.setTimeoutMillis(timeoutMillis)
            request = session
            scheduler.start()
        }
        if (loaderTypes != null) startRequest(context)
        return result
    }

    /**
     * Unlike attachRequest, a new session is dropped entirely while the current one is loading, no
     * timeout is applied, and the scheduler is not restarted.
     */
    fun bindRequest(context: Context, session: MaterialLoadSession) {
        val current = request
        if (current != null) {
            if (current.loading) {
                if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
                return
            }
            current.cancel()
            request = session
        } else {
            request = session
        }
        if (loaderTypes != null) startRequest(context)
    }

    /**
     * Order matters: slots are rebuilt first, then a configuration update is started, and slots
     * are shown only when the configuration is present and current. Otherwise the request stays
     * open until updateConfig, loadAsync or reportError settles it.
     */
    private fun startRequest(hostContext: Context) {
        handler.post {
            loadMaterialConfig()
            startLoading()
            if (needsRefresh()) {
                if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
            } else {
                showSlots(hostContext)
            }
        }
    }

    /**
     * Called after a successful rebuild; the argument is the parsed entry from stored settings, or
     * null on the test-parser path.
     */
    open fun onConfigParsed(materialConfig: MaterialConfig?) {}

    private fun isRequestActive(): Boolean = request?.loading ?: false

    /**
     * Reports the slot count, then starts the first slot and every backup slot together; later
     * primary slots start only through showNextSlot or advanceToNext. With no slots, code 8003 is
     * reported only if no error is recorded yet, and then the session fails.
     */
    private fun showSlots(context: Context) {
        if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
        request?.onSourceLoaded(slots.size)
        if (slots.isNotEmpty()) {
            reportSspRequest()
            val slot = slots[0]
            val paused = request?.sourcePaused ?: false
            val type = request?.requestType ?: MaterialRequestType.RT
            slot.show(context, paused, type, request?.params)
            request?.onRetry()
            slots.forEach {
                if (it.isBackup()) {
                    val paused = request?.sourcePaused ?: false
                    val type = request?.requestType ?: MaterialRequestType.RT
                    it.show(context, paused, type, request?.params)
                }
            }
            // An extra event is recorded when the first slot already holds cached materials as it
            // starts.
            if (slot.cachedCount() > 0) {
                val data = hashMapOf<String, Any>(StringFog.decrypt("") to config.placementId)
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
            }
        } else {
            if (ArmadaManager.sDebugMode) ArmadaLogger.error(config, StringFog.decrypt(""))
            if (LoadReporter.errorCount(config.placementId) == 0) {
                LoadReporter.report(config.placementId, 8003)
            }
            request?.notifyFailed(false)
            val tracker = MaterialTracker.getMaterialTracker(config.placementId)
            tracker?.setErrorTime(System.currentTimeMillis())
            tracker?.setErrorReason(StringFog.decrypt(""))
            if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
            }
        }
    }

    /**
     * A new id is generated when none exists or refresh is asked; requests refresh it and
     * responses reuse it, so each response carries the id of its request.
     */
    private fun resolveSessionId(refresh: Boolean): String? {
        var result = sessionId
        if (result == null || refresh) {
            result = SearchIdUtils.searchId(config.placementId)
            sessionId = result
        }
        return result
    }

    private fun reportSspRequest() {
        // The request timestamp is saved so the matching response can report elapsed time.
        requestTime = TimeUtil.now()
        SSPInfo(
            1,
            config.placementId,
            0,
            resolveSessionId(true),
            StringFog.decrypt(""),
            null,
            null
        ).apply { setAdn(config.adCount) }.sendSSP()
    }

    /**
     * The delivered count is sent as adn, and the response time is added only when a request time
     * was recorded.
     */
    private fun reportSspResponse(adn: Int) {
        val info = SSPInfo(
            2,
            config.placementId,
            0,
            resolveSessionId(false),
            StringFog.decrypt(""),
            null,
            null
        ).apply { setAdn(adn) }
        if (requestTime > 0L) {
            info.setResponseTime(TimeUtil.now() - requestTime)
        }
        info.sendSSP()
    }

    fun onRequestTimeout(session: MaterialLoadSession) {
        val current = request
        // Ignores timeouts from sessions that are no longer current or no longer loading; a
        // matching timeout refreshes every slot.
        if (session === current && current?.loading == true && slots.isNotEmpty()) {
            slots.forEach { it.refresh() }
        }
    }

    private fun dispatchResult(immediate: Boolean) {
        // Any pending timeout is cancelled first, because a result is being decided now.
        handler.removeCallbacks(timeoutTask)
        // Placements asking for more than one ad are settled by totals in evaluateResults;
        // single-ad placements use the ready and pending checks below.
        if (config.adCount > 1) {
            evaluateResults(immediate)
        } else {
            var hasPrimary = false
            var hasBackup = false
            var hasPrimaryPending = false
            var hasBackupPending = false
            var readyPrimary: MaterialSlot? = null
            var readyBackup: MaterialSlot? = null

            slots.forEach { slot ->
                if (slot.isBackup()) {
                    if (slot.isReady()) {
                        hasBackup = true
                        readyBackup = slot
                    } else if (slot.isPending()) {
                        hasBackupPending = true
                    }
                } else if (slot.isReady()) {
                    hasPrimary = true
                    readyPrimary = slot
                } else if (slot.isPending()) {
                    hasPrimaryPending = true
                }
            }

            // A ready primary always wins, and when several are ready the last one in the list is
            // used. A ready backup wins only when no primary is pending. Failure comes only when
            // nothing is pending at all. For example, with a pending primary and a ready backup,
            // nothing happens until the primary settles.
            if (hasPrimary) {
                if (ArmadaManager.sDebugMode) ArmadaLogger.error(config, StringFog.decrypt(""))
                request?.recordResultAndFinish(
                    immediate, false,
                    slots.indexOf(readyPrimary),
                    readyPrimary?.cachedCount() ?: 0,
                    readyPrimary?.errorCode() ?: -1,
                    readyPrimary?.errorMessage() ?: ""
                )
                reportSspResponse(1)
            } else if (!hasPrimaryPending && hasBackup) {
                if (ArmadaManager.sDebugMode) ArmadaLogger.error(config, StringFog.decrypt(""))
                request?.recordResultAndFinish(
                    immediate, true,
                    slots.indexOf(readyBackup),
                    readyBackup?.cachedCount() ?: 0,
                    readyBackup?.errorCode() ?: -1,
                    readyBackup?.errorMessage() ?: ""
                )
                reportSspResponse(1)
            } else if (!hasPrimaryPending && !hasBackupPending) {
                if (ArmadaManager.sDebugMode) ArmadaLogger.error(config, StringFog.decrypt(""))
                // 所有加载器都被禁止请求时上报 FBD，否则上报 NF
                var allForbidden = true
                // With no loaders at all the flag stays true, so FBD is reported.
                for (loader in loaders) {
                    if (!loader.isForbidden()) {
                        allForbidden = false
                        break
                    }
                }
                if (allForbidden) {
                    LoadReporter.report(config.placementId, MaterialErrorCode.FBD)
                } else {
                    LoadReporter.report(config.placementId, MaterialErrorCode.NF)
                }
                request?.notifyFailed(immediate)
                val tracker = MaterialTracker.getMaterialTracker(config.placementId)
                tracker?.setErrorTime(System.currentTimeMillis())
                tracker?.setErrorReason(StringFog.decrypt(""))
                if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
                }
            }
        }
    }

    /**
     * Totals the materials held by primary and backup slots. Reaching adCount finishes at once and
     * reports adCount. A partial total finishes only after no slot is pending and reports that
     * total. Zero with nothing pending fails the session. For example, with adCount 3 and two
     * materials held, it waits while any slot is pending and then finishes reporting 2.
     */
    fun evaluateResults(immediate: Boolean) {
        var primaryCount = 0
        var backupCount = 0
        var hasPrimaryPending = false
        var hasBackupPending = false

        for (slot in slots) {
            if (slot.isBackup()) {
                backupCount += slot.size()
                if (slot.isPending()) hasBackupPending = true
            } else {
                primaryCount += slot.size()
                if (slot.isPending()) hasPrimaryPending = true
            }
        }

        val total = primaryCount + backupCount
        if (total >= config.adCount) {
            request?.notifyFinished()
            reportSspResponse(config.adCount)
        } else if (total > 0) {
            if (!hasBackupPending && !hasPrimaryPending) {
                request?.notifyFinished()
                reportSspResponse(total)
            }
        } else if (!hasBackupPending && !hasPrimaryPending) {
            request?.notifyFailed(immediate)
            val tracker = MaterialTracker.getMaterialTracker(config.placementId)
            tracker?.setErrorTime(System.currentTimeMillis())
            tracker?.setErrorReason(StringFog.decrypt(""))
            if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
            }
        }
    }

    fun onSlotUpdated(slot: MaterialSlot) {
        // Slots no longer in the list, such as released ones from an earlier configuration, are
        // ignored.
        val index = slots.indexOf(slot)
        if (index >= 0) {
            request?.let {
                if (it.loading) {
                    it.recordLoadResult(
                        slot.isBackup(),
                        index,
                        slot.cachedCount(),
                        slot.loadCode(),
                        slot.loadMessage()
                    )
                }
            }
        }
    }

    fun onSlotChanged(slot: MaterialSlot, immediate: Boolean) {
        if (slots.indexOf(slot) >= 0) {
            request?.let { if (it.loading) dispatchResult(immediate) }
        }
    }

    /**
     * Acts only for a primary slot of a loading request. It starts the next slot when that slot is
     * a primary that is not exhausted. Otherwise it schedules the timeout after this slot's delay;
     * for example, a delay of 3 seconds posts it after 3000 ms.
     */
    fun showNextSlot(slot: MaterialSlot) {
        val index = slots.indexOf(slot)
        val hostContext = ArmadaManager.sHostContext
        val current = request
        if (index >= 0 && current != null && current.loading && !slot.isBackup() && hostContext != null) {
            if (index < slots.size - 1) {
                val next = slots[index + 1]
                if (!next.isBackup() && !next.isExhausted()) {
                    if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
                    next.show(hostContext, current.sourcePaused, current.requestType, current.params)
                    current.onRetry()
                } else {
                    handler.postDelayed(timeoutTask, slot.delaySeconds() * 1000L)
                }
            } else {
                handler.postDelayed(timeoutTask, slot.delaySeconds() * 1000L)
            }
        }
    }

    /**
     * Like showNextSlot, but the calling slot may be a backup, and when no next primary slot can
     * start the result is dispatched at once instead of waiting for a timeout.
     */
    fun advanceToNext(slot: MaterialSlot, immediate: Boolean) {
        val index = slots.indexOf(slot)
        val hostContext = ArmadaManager.sHostContext
        val current = request
        if (index >= 0 && current != null && current.loading && hostContext != null) {
            var shown = false
            if (index < slots.size - 1) {
                val next = slots[index + 1]
                if (!next.isBackup() && !next.isExhausted()) {
                    if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
                    next.show(hostContext, current.sourcePaused, current.requestType, current.params)
                    current.onRetry()
                    shown = true
                }
            }
            if (!shown) dispatchResult(immediate)
        }
    }

    fun onSlotCompleted(slot: MaterialSlot, immediate: Boolean) {
        val index = slots.indexOf(slot)
        val current = request
        if (index >= 0 && current != null && current.loading) {
            // A non-immediate backup completion announces more material only when no primary slot
            // is still pending; every other completion announces it right away.
            if (slot.isBackup() && !immediate) {
                var hasPending = false
                for (s in slots) {
                    if (!s.isBackup() && s.isPending()) {
                        hasPending = true
                        break
                    }
                }
                if (!hasPending) current.notifyMoreMaterial()
            } else {
                current.notifyMoreMaterial()
            }
        }
    }

    /**
     * Searches in slot order, so a primary material is returned before any backup one.
     */
    fun getFirstResult(): BaseMaterial? {
        slots.forEach { slot ->
            val mat = slot.firstMaterial()
            if (mat != null) return mat
        }
        return null
    }

    fun hasReadySlot(): Boolean {
        slots.forEach { if (it.isReady()) return true }
        return false
    }

    /**
     * Materials are collected only when the configuration version is 0 or equals materialCount.
     * Iterating over a copy of the slots keeps a concurrent rebuild from disturbing the loop. Each
     * slot is asked only for what is still missing; for example, with count 3, if slot 0 gives 1,
     * slot 1 is asked for 2. Every result is tagged with its backup flag, the slot total and its
     * slot index.
     */
    protected fun collectMaterials(context: Context, count: Int): List<BaseMaterial> {
        val results = ArrayList<BaseMaterial>()
        val version = configUpdater.configVersion(config.placementId)
        if (version == 0 || version == materialCount) {
            val slotCopy = ArrayList(slots)
            val total = slotCopy.size
            for (index in 0 until total) {
                val slot = slotCopy[index]
                val needed = count - results.size
                val found = slot.collect(context, needed, elementRegistry, scheduler)
                found.forEach {
                    it.setBackup(slot.isBackup())
                    it.setTotal(total)
                    it.setIndex(index)
                }
                results.addAll(found)
                if (results.size >= count) break
            }
        } else if (ArmadaManager.sDebugMode) {
            ArmadaLogger.error(
                config,
                StringFog.decrypt("") + materialCount + StringFog.decrypt("") + version + StringFog.decrypt("")
            )
        }
        val names = joinSlotNames()
        results.forEach { it.setSlotNames(names) }
        return results
    }

    fun releaseSlots() {
        // Without a current session, nothing is cancelled and loader listeners stay attached.
        request?.let {
            it.cancel()
            loaders.forEach { loader -> loader.setListener(null) }
        }
    }

    /**
     * Total of countValid over every loader.
     */
    fun sumCounts(): Int {
        var count = 0
        loaders.forEach { loader ->
            loader.countValid()
            count += loader.countValid()
        }
        return count
    }

    /**
     * The caller's array must hold at least four entries; counts are added to what is already
     * there, and loader types without an entry below are not counted.
     */
    fun addCacheCount(counts: IntArray) {
        for (loader in loaders) {
            val count = loader.materialCount()
            when (loader) {
                is DedupLoader -> counts[0] += count
                is CallbackLoader -> counts[1] += count
                is MainThreadLoader -> counts[2] += count
                is SingleLoader -> counts[3] += count
            }
        }
    }

    /**
     * Refreshes only the callback loader with the smallest positive expire time, keeping the first
     * on ties; nothing happens when none qualifies.
     */
    fun refreshSoonestExpiring() {
        var soonestExpireTime = Long.MAX_VALUE
        var soonestCallbackLoader: BaseLoader? = null
        loaders.forEach { loader ->
            if (loader is CallbackLoader) {
                val exp = loader.expireTime()
                if (exp > 0L && exp < soonestExpireTime) {
                    soonestExpireTime = exp
                    soonestCallbackLoader = loader
                }
            }
        }
        soonestCallbackLoader?.refresh()
    }

    /**
     * First lets dispatchResult settle the request from what the slots hold; only if the session
     * is still loading afterwards is NF reported and the session failed.
     */
    private val timeoutTask = Runnable {
        val current = request
        if (current != null && current.loading) {
            if (ArmadaManager.sDebugMode) ArmadaLogger.debug(config, StringFog.decrypt(""))
            dispatchResult(false)
            request?.let {
                if (it.loading) {
                    LoadReporter.report(config.placementId, MaterialErrorCode.NF)
                    request?.notifyFailed(false)
                    val tracker = MaterialTracker.getMaterialTracker(config.placementId)
                    tracker?.setErrorTime(System.currentTimeMillis())
                    tracker?.setErrorReason(StringFog.decrypt(""))
                    if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
                    }
                }
            }
        }
    }

    /**
     * True while waiting, or when a positive configuration version differs from materialCount.
     * Version 5 against count 4 gives true, while version 0 leaves only waiting to decide, because
     * && binds tighter than ||.
     */
    private fun needsRefresh(): Boolean {
        val version = configUpdater.configVersion(config.placementId)
        return waiting || version > 0 && version != materialCount
    }

    /**
     * Skipped while the updater is running or an update is already in flight; loading is cleared
     * by the handler tasks that settle the update.
     */
    protected fun startLoading() {
        if (configUpdater.isRunning()) return
        if (loading) return
        loading = true
        configUpdater.startUpdate()
    }

    /**
     * The new configuration is saved before loadMaterialConfig reads it. Only an active request
     * that still needs a refresh is rebuilt, and it is then shown or failed with 8001. loading is
     * cleared in every case so the next startLoading can run.
     */
    fun updateConfig(json: String) {
        handler.post {
            saveConfig(json)
            if (isRequestActive() && needsRefresh()) {
                loadMaterialConfig()
                val hostContext = ArmadaManager.sHostContext
                if (waiting || hostContext == null) {
                    LoadReporter.report(config.placementId, 8001)
                    request?.notifyFailed(false)
                    val tracker = MaterialTracker.getMaterialTracker(config.placementId)
                    tracker?.setErrorTime(System.currentTimeMillis())
                    tracker?.setErrorReason(StringFog.decrypt(""))
                    if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
                    }
                } else {
                    showSlots(hostContext)
                }
            }
            loading = false
        }
    }

    /**
     * Same settling as updateConfig, but it rebuilds from the configuration already stored instead
     * of saving a new one.
     */
    fun loadAsync() {
        handler.post {
            if (isRequestActive() && needsRefresh()) {
                loadMaterialConfig()
                val hostContext = ArmadaManager.sHostContext
                if (waiting || hostContext == null) {
                    LoadReporter.report(config.placementId, 8001)
                    request?.notifyFailed(false)
                    val tracker = MaterialTracker.getMaterialTracker(config.placementId)
                    tracker?.setErrorTime(System.currentTimeMillis())
                    tracker?.setErrorReason(StringFog.decrypt(""))
                    if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                        ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
                    }
                } else {
                    showSlots(hostContext)
                }
            }
            loading = false
        }
    }

    /**
     * The given code fails the request only while it is active and still waiting for a
     * configuration; loading is cleared either way.
     */
    fun reportError(code: Int) {
        handler.post {
            if (ArmadaManager.sDebugMode) ArmadaLogger.info(config, StringFog.decrypt(""))
            if (isRequestActive() && needsRefresh()) {
                LoadReporter.report(config.placementId, code)
                request?.notifyFailed(false)
                val tracker = MaterialTracker.getMaterialTracker(config.placementId)
                tracker?.setErrorTime(System.currentTimeMillis())
                tracker?.setErrorReason(StringFog.decrypt(""))
                if (tracker != null && ArmadaManager.sUtility?.optionalUsageEnabled() == true) {
                    ArmadaManager.sDataCollect?.recordData(tracker.getDataPath(), tracker.toDataMap())
                }
            }
            loading = false
        }
    }

    companion object {
        /**
         * Placed between slot names by joinSlotNames.
         */
        private var separator = StringFog.decrypt("")
    }
}
