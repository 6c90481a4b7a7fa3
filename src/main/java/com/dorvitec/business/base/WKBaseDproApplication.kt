package com.dorvitec.business.base

import android.os.Build
import android.os.Process

import com.android.fluyt.sdk.Fluyt
import com.compat.service.ServiceCompatMgr
import com.spore.common.dpro.basic.CommonJobService
import com.spore.common.dpro.sun.DproApplication
import com.spore.common.dpro.sun.DproConfigurations
import com.dorvitec.business.dpro.WKBaseDproReceiver
import com.dorvitec.business.dpro.WKBaseDproService
import com.dorvitec.business.dpro.WKBasePollingReceiver
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.utils.Utils
import com.yz.fortune.runner.StringFog

abstract class WKBaseDproApplication : DproApplication() {
    abstract fun getApplicationId(): String

    override fun onCreate() {
        super.onCreate()
        if (packageName == Utils.getProcessName(this, Process.myPid())) {
            Fluyt.withApplicationOnCreate(this)
        }

        try {
            ServiceCompatMgr.getInstance().startCompatService(this, WKBasePollingService::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @Suppress("MoveLambdaOutsideParentheses")
    override fun getDproConfigurations(): DproConfigurations {
        val pollingDproConfiguration = DproConfigurations.DproConfiguration(
            "${getApplicationId()}${StringFog.decrypt("")}",
            WKBasePollingService::class.java.canonicalName ?: "",
            WKBasePollingReceiver::class.java.canonicalName ?: ""
        )
        val dproConfiguration = DproConfigurations.DproConfiguration(
            "${getApplicationId()}${StringFog.decrypt("")}",
            WKBaseDproService::class.java.canonicalName ?: "",
            WKBaseDproReceiver::class.java.canonicalName ?: ""
        )
        return if (Build.VERSION.SDK_INT >= 24) {
            // Android 7.0 and above also get a job service configuration
            val dproJobConfiguration = DproConfigurations.DproConfiguration(
                "${getApplicationId()}${StringFog.decrypt("")}",
                CommonJobService::class.java.canonicalName ?: ""
            )
            DproConfigurations(pollingDproConfiguration, dproConfiguration, dproJobConfiguration, null)
        } else {
            DproConfigurations(pollingDproConfiguration, dproConfiguration, null)
        }
    }
}
