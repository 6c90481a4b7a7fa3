package com.dorvitec.business

import com.android.fluyt.sdk.Fluyt
import com.android.installreferrer.api.InstallReferrerClient
import com.compat.service.ServiceCompatMgr
import com.dorvitec.business.base.WKBaseDproApplication
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.dpro.IWKBasePolling
import com.dorvitec.business.func.apptracer.AppTracer
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.Settings
import com.dorvitec.business.utils.SharePreUtils
import com.policy.components.info.IRegionURL
import java.util.concurrent.atomic.AtomicInteger

/**
 * The host app of the tests, as a host builds on the SDK: a WKBaseDproApplication that starts wwkk with its IBConfig.
 * Select it with `@Config(application = TestApp::class)`; [config] is the IBConfig it hands over.
 */
class TestApp : WKBaseDproApplication() {
    val config = TestBConfig()

    override fun getApplicationId() = "com.dorvitec.business"

    override fun onCreate() {
        // each test gets a new Application: let the activation of the one before end, and drop its caches
        Activator::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.get(null)?.let { activator ->
            val activating = Activator::class.java.getDeclaredField("isActivating").apply { isAccessible = true }
            val end = System.currentTimeMillis() + 3000
            while (activating.getBoolean(activator) && System.currentTimeMillis() < end) Thread.sleep(10)
        }
        Activator::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        InstallReferrerClient.setInstallReferrer(null, 0, 0)
        SharePreUtils::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (AppTracer::class.java.getDeclaredField("mListeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // the region is stored as after a first start; choosing it by the SIM's network needs a hidden service name
        Settings.setServerRegion(this, Region.US.region)
        try {
            super.onCreate()
        } catch (e: NullPointerException) {
            // Utils.getProcessName casts getSystemService("") (a hidden service name) to ActivityManager:
            // run the two statements of WKBaseDproApplication.onCreate that follow it
            Fluyt.withApplicationOnCreate(this)
            ServiceCompatMgr.getInstance().startCompatService(this, WKBasePollingService::class.java)
        }
        wwkk.init(this, config)
    }
}

class TestBConfig : IBConfig {
    var publicKeys: ArrayList<String>? = null
    var serverAddress: String? = null
    val polling = TestPolling()

    override fun getBackupFunctionConfigs(): HashMap<Int, String>? = null
    override fun getBackupMaterialConfigs(): HashMap<Int, String>? = null
    override fun getWkBasePolling(): IWKBasePolling = polling
    override fun isVip() = false
    override fun getLoginToken(): String? = null
    override fun getValidPublicKey() = publicKeys
    override fun getServerAddress(region: Region) = object : IServerAddress {
        override val serverAddress = this@TestBConfig.serverAddress ?: "${region.name.lowercase()}.server.test"
        override val cdnServerAddress = "${region.name.lowercase()}.cdn.test"
    }
    override fun getAppName() = "test"
    override fun getPrivacyPolicyURL(): IRegionURL? = null
    override fun getUserAgreementURL(): IRegionURL? = null
    override fun getFeedBackEmailAddress(): String? = null
    override fun allowPersonalizedUsageCollect(allow: Boolean) {}
    override fun targetAppBuildTime() = ""
}

class TestPolling : IWKBasePolling {
    val rounds = AtomicInteger()
    val strictDays = AtomicInteger()
    val days = AtomicInteger()

    override fun pollingAction() {
        rounds.incrementAndGet()
    }

    override fun pollingActionByDay(strict: Boolean) {
        (if (strict) strictDays else days).incrementAndGet()
    }
}
