package com.dorvitec.example

import com.dorvitec.business.base.WKBaseDproApplication
import com.dorvitec.business.config.IBConfig
import com.dorvitec.business.dpro.IWKBasePolling
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region
import com.dorvitec.business.wwkk
import com.policy.components.info.IRegionURL

/** The example host app: a WKBaseDproApplication that starts the SDK with its IBConfig. */
class ExampleApp : WKBaseDproApplication() {
    /** Why the SDK's own part of onCreate stopped, if it did. */
    var startFailure: Throwable? = null

    override fun getApplicationId() = "com.dorvitec.example"

    override fun onCreate() {
        try {
            super.onCreate()
        } catch (e: RuntimeException) {
            // kept to be shown by the start command; a real app would crash here
            startFailure = e
        }
        wwkk.init(this, ExampleConfig)
    }
}

/** What the example app tells the SDK: its server on this machine and the backup configs of its ad spaces. */
object ExampleConfig : IBConfig {
    const val POPUP = 2001
    const val INCENTIVE = 2002
    const val STRIP = 2003
    const val EMBEDDED = 2004

    var pollings = 0

    private fun config(type: String) =
        """{"count":1,"primary":[{"enabled":true,"elements":[{"type":"am_$type","placement":"example"}]}]}"""

    override fun getBackupMaterialConfigs() = hashMapOf(
        POPUP to config("interstitial"), INCENTIVE to config("rewarded"),
        STRIP to config("banner"), EMBEDDED to config("native")
    )

    override fun getBackupFunctionConfigs(): HashMap<Int, String>? = null
    override fun getWkBasePolling() = object : IWKBasePolling {
        override fun pollingAction() {
            pollings++
        }

        override fun pollingActionByDay(strict: Boolean) {}
    }

    override fun isVip() = false
    override fun getLoginToken(): String? = null
    override fun getValidPublicKey(): ArrayList<String>? = null
    override fun getServerAddress(region: Region) = object : IServerAddress {
        override val serverAddress = "localhost"
        override val cdnServerAddress = "localhost"
    }

    override fun getAppName() = "Example"
    override fun getPrivacyPolicyURL(): IRegionURL? = null
    override fun getUserAgreementURL(): IRegionURL? = null
    override fun getFeedBackEmailAddress(): String? = null
    override fun allowPersonalizedUsageCollect(allow: Boolean) {}
    override fun targetAppBuildTime() = ""
}
