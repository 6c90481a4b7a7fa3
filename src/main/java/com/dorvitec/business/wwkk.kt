/*
 * Holds the process-wide state of the business layer and the entry point that starts it. init
 * stores the Application and config, registers each manager into Ext, starts the collectors and a
 * startup thread, and initialises Fluyt and the managers. It then begins the token check that
 * moves the status from NONE through INITIALIZING to SUCCESS. Accessors such as http() or fluyt()
 * read Ext and throw if no manager has been registered. account() parses the bundled JSON once and
 * caches it.
 */
package com.dorvitec.business

import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.config.BMonitorConfig
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.config.ServerLocatorAssist
import com.dorvitec.business.config.WKBaseSwitches
import com.dorvitec.business.exception.CrashCollector
import com.dorvitec.business.func.apptracer.AppTracer
import com.dorvitec.business.func.apptracer.WKBaseActivityLifecycleCallback
import com.dorvitec.business.func.appsflyer.AppsflyerManager
import com.dorvitec.business.func.appsflyer.AppsflyerManagerImpl
import com.dorvitec.business.func.autobots.AutobotsManager
import com.dorvitec.business.func.dmp.DmpManager
import com.dorvitec.business.func.dmp.DmpManagerImpl
import com.dorvitec.business.func.firebase.dynamiclink.DynamicLinkManager
import com.dorvitec.business.func.firebase.dynamiclink.DynamicLinkManagerImpl
import com.dorvitec.business.func.firebase.push.FPushManager
import com.dorvitec.business.func.firebase.push.FPushManagerImpl
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.FluytManagerImpl
import com.dorvitec.business.func.fluyt.WKBaseFluytAssist
import com.dorvitec.business.func.material.MaterialManager
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.func.opa.OpaManager
import com.dorvitec.business.func.opa.OpaManagerImpl
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.func.referrer.InstallReferrer
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.net.HttpManager
import com.dorvitec.business.net.HttpManagerImpl
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.webview.WebViewManager
import com.dorvitec.business.webview.WebViewManagerImpl
import com.space.common.performance.MonitorCompat
import com.zgg.check.permission.usage.PermissionUsage

/**
 * The business layer's facade: the host's Application, its config, and the managers that the
 * `registerInstance()` methods put into [Ext].
 */
@SuppressLint("StaticFieldLeak")
object wwkk {

    /**
     * NONE before any token check, INITIALIZING while fetchWKBaseInitStateAndReInit waits, SUCCESS
     * once TokenProvider reports a valid token.
     */
    enum class WKBaseInitStatus {
        NONE, INITIALIZING, SUCCESS
    }

    private const val TAG = "wwkk"

    /** The account config the host ships in its assets. */
    private const val ACCOUNT_CONFIG_ASSET = "wkbase_account.json"

    /**
     * Set by init. app() throws until then, and isAppEmpty() lets callers check first.
     */
    private var sApp: Application? = null
    private var sAccount: AccountConfig? = null
    /**
     * Comes from the manifest's FLAG_DEBUGGABLE, not from a build constant.
     */
    private var sDebug = false

    /**
     * Volatile so a status written on whichever thread runs the token callback is seen by
     * initStatus() callers.
     */
    @Volatile
    private var sInitStatus = WKBaseInitStatus.NONE

    /**
     * Starts the business layer. The host's Application (a WKBaseDproApplication) calls it from onCreate.
     */
    @JvmStatic
    @JvmOverloads
    fun init(app: Application, config: IBConfig = DefaultBconfig()) {
        sApp = app
        // Clearing the cache makes a repeated init parse the asset again, rather than keep an old
        // config.
        sAccount = null
        // The infix and binds tighter than !=, so this is (flags and FLAG_DEBUGGABLE) != 0. A
        // flags value with bit 2 set gives true.
        sDebug = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Must be set before anything reads ibc(); the lateinit field throws until then.
        Ext.ibConfig = config
        // Resetting the status lets the call at the end of init take it to INITIALIZING again.
        sInitStatus = WKBaseInitStatus.NONE

        CrashCollector.setup()

        // Each registerInstance() fills its field in Ext. These calls must come before the
        // accessors used below, such as fluyt() or material(), which throw on a null field.
        HttpManagerImpl.registerInstance()
        AppsflyerManagerImpl.registerInstance()
        DmpManagerImpl.registerInstance()
        DynamicLinkManagerImpl.registerInstance()
        FPushManagerImpl.registerInstance()
        OpaManagerImpl.registerInstance()
        FluytManagerImpl.registerInstance()
        MaterialManagerImpl.registerInstance()
        WebViewManagerImpl.registerInstance()

        ServerLocator.initialize(ServerLocatorAssist())
        // Activity lifecycle events from here on go to AppTracer's app-state listener.
        app.registerActivityLifecycleCallbacks(WKBaseActivityLifecycleCallback(AppTracer.appStateListener))
        PermissionUsage.init(app, WKBaseRecorder)
        MonitorCompat.get().init(app, BMonitorConfig())
        // Reads account(), so the config asset is parsed here at the latest. It also sets the
        // data-point type before the records that follow.
        DPManager.init()

        // The startup task runs on its own thread, named after its class, so init returns without
        // waiting for it.
        Thread(WKBaseStartupTask, WKBaseStartupTask::class.java.simpleName).start()

        // A Throwable here is only logged, and init goes on to fluyt().init() below.
        try {
            Fluyt.initialize(WKBaseFluytAssist())
        } catch (e: Throwable) {
            // WKBaseFluytAssist reads ConfigManager, whose initialiser fails on its hidden strings
            loge(TAG, "Fluyt initialize: $e")
        }
        // fluyt().init() runs before material().init(), because screen materials fetch their
        // popups through wwkk.fluyt().
        fluyt().init()
        material().init()
        appsflyer().init()
        appsflyer().activate()
        // Skipped when AutobotsManager has no instance.
        AutobotsManager.instance?.init(app)

        // Starts the token check with no callback; later callers can pass their own.
        fetchWKBaseInitStateAndReInit(null)
    }

    /**
     * Checks the token: the init status moves on to SUCCESS once one is there; without one the activation runs again.
     */
    @JvmStatic
    fun fetchWKBaseInitStateAndReInit(callback: ((WKBaseInitStatus) -> Unit)?) {
        // Only NONE moves to INITIALIZING. A status already at INITIALIZING or SUCCESS is left as
        // it is, so a repeat call never moves SUCCESS back.
        if (sInitStatus == WKBaseInitStatus.NONE) {
            sInitStatus = WKBaseInitStatus.INITIALIZING
        }
        // The callback is invoked only from onSuccess, always with SUCCESS.
        TokenProvider.tokenValidAction(object : TokenProvider.TokenValidActionCallBack {
            override fun onSuccess() {
                sInitStatus = WKBaseInitStatus.SUCCESS
                callback?.invoke(sInitStatus)
            }
        })
    }

    @JvmStatic
    fun initStatus(): WKBaseInitStatus = sInitStatus

    /**
     * Throws IllegalStateException before init has stored the Application.
     */
    @JvmStatic
    fun app(): Application = sApp ?: throw IllegalStateException("wwkk.init has not run")

    @JvmStatic
    fun isAppEmpty(): Boolean = sApp == null

    @JvmStatic
    fun isDebug(): Boolean = sDebug

    @JvmStatic
    fun account(): AccountConfig {
        // Double-checked under the object lock, so the asset is parsed once. When the asset can't
        // be read, a default AccountConfig() is cached, and the read is not tried again.
        return sAccount ?: synchronized(this) {
            sAccount ?: (Utils.getFromAssets(ACCOUNT_CONFIG_ASSET)
                ?.let { JsonTools.getGson().fromJson(it, AccountConfig::class.java) }
                ?: AccountConfig()).also { sAccount = it }
        }
    }

    @JvmStatic
    fun ibc(): IBConfig = Ext.ibConfig

    /**
     * Returns "" when TokenProvider gives no token.
     */
    @JvmStatic
    fun getToken(): String = TokenProvider.getToken(app()) ?: ""

    /**
     * The installer package of this app, or "" when the package manager reports none.
     */
    @JvmStatic
    fun getChannelCode(): String = app().packageManager.getInstallerPackageName(app().packageName) ?: ""

    @JvmStatic
    fun getRecommendChannelCode(): String = InstallReferrer.getInstallReferrer() ?: ""

    /**
     * Returns the DPManager object itself, so wwkk.dp() and DPManager are the same thing.
     */
    @JvmStatic
    fun dp(): DPManager = DPManager

    @JvmStatic
    fun tracer(): AppTracer = AppTracer

    @JvmStatic
    fun switches(): WKBaseSwitches = WKBaseSwitches

    /**
     * This and the manager accessors below throw NullPointerException if the matching
     * registerInstance() has not run.
     */
    @JvmStatic
    fun http(): HttpManager = Ext.httpManager!!

    @JvmStatic
    fun appsflyer(): AppsflyerManager = Ext.appsflyerManager!!

    @JvmStatic
    fun fpush(): FPushManager = Ext.fPushManager!!

    @JvmStatic
    fun opa(): OpaManager = Ext.opaManager!!

    @JvmStatic
    fun dmp(): DmpManager = Ext.dmpManager!!

    @JvmStatic
    fun dynamicLink(): DynamicLinkManager = Ext.dynamicLinkManager!!

    @JvmStatic
    fun material(): MaterialManager = Ext.materialManager!!

    @JvmStatic
    fun fluyt(): FluytManager = Ext.fluytManager!!

    internal fun webView(): WebViewManager = Ext.webView!!

    /**
     * The log helpers map to android.util.Log levels: log is info, logv verbose, logw warn, loge
     * error and logs debug. The one-argument forms use the tag wwkk.
     */
    @JvmStatic
    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun logv(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    @JvmStatic
    fun logw(msg: String) {
        Log.w(TAG, msg)
    }

    @JvmStatic
    fun logw(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun loge(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun loge(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun logs(msg: String) {
        Log.d(TAG, msg)
    }

    /** Holds the host's config and the managers that the `registerInstance()` methods register. */
    object Ext {
        /**
         * Reading this before init assigns it throws UninitializedPropertyAccessException, and
         * ibc() reads it directly.
         */
        lateinit var ibConfig: IBConfig
        var httpManager: HttpManager? = null
        var appsflyerManager: AppsflyerManager? = null
        /**
         * From here on the fields are internal, so code outside this module sets them only through
         * the setters below.
         */
        internal var fPushManager: FPushManager? = null
        internal var opaManager: OpaManager? = null
        internal var dmpManager: DmpManager? = null
        internal var dynamicLinkManager: DynamicLinkManager? = null
        internal var materialManager: MaterialManager? = null
        internal var fluytManager: FluytManager? = null
        internal var webView: WebViewManager? = null

        /**
         * Each setter replaces whatever manager was registered before.
         */
        fun setFPushManager(manager: FPushManager) {
            fPushManager = manager
        }

        fun setOpaManager(manager: OpaManager) {
            opaManager = manager
        }

        fun setDmpManager(manager: DmpManager) {
            dmpManager = manager
        }

        fun setDynamicLinkManager(manager: DynamicLinkManager) {
            dynamicLinkManager = manager
        }

        fun setMaterialManager(manager: MaterialManager) {
            materialManager = manager
        }

        fun setFluytManager(manager: FluytManager) {
            fluytManager = manager
        }

        internal fun setWebViewManager(manager: WebViewManager) {
            webView = manager
        }
    }
}
