/*
 * Holds process-wide SDK state in a singleton and wires the SDK together at startup. initialize
 * stores the armada, utility and collector, installs a crash handler, hands every Platform value
 * to the armada manager, attaches an event logger and popup display, builds the sampling client,
 * starts Metis and finally registers ActivityTracker. Other classes read or write these fields
 * afterwards: MetisStatisticsAssist forwards records through sDataCollect and ActivityTracker
 * fills the two activity references. Until initialize has run, all of these fields stay null.
 */
package com.gardavio.android.armada.impl

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context

import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.sampling.SamplingClient
import com.gardavio.android.sampling.api.ISamplingClient
import com.gardavio.android.sampling.controller.SamplingSettings
import com.gardavio.metis.Metis
import com.yz.fortune.runner.StringFog

import java.lang.ref.WeakReference

/**
 * The hostContext field holds a Context statically, which would otherwise raise the
 * StaticFieldLeak lint warning.
 */
@SuppressLint("StaticFieldLeak")
object ArmadaInitializer {

    var hostContext: Context? = null

    var admobDeviceId: String? = null

    var facebookDeviceId: String? = null

    var mLastCreatedActivity: WeakReference<Activity>? = null

    var mForegroundActivity: WeakReference<Activity>? = null

    var testDeviceAdvertisingIds: List<String>? = null

    var flurryTestAdEnabled = false

    var unityTestAdEnabled = false

    var flurryLogEnabled = false

    var unityGameId: String? = null

    var sArmada: IArmada? = null

    var sUtility: IUtility? = null

    var sDataCollect: IArmadaDataCollector? = null

    var sSamplingClient: ISamplingClient? = null

    fun initialize(
        armada: IArmada,
        appContext: Context,
        hostContext: Context,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
        // Passing null material settings selects the initArmadaManager overload without them
        // further down.
        initialize(armada, appContext, hostContext, null, dataCollector, utility)
    }

    fun initialize(
        armada: IArmada,
        appContext: Context,
        hostContext: Context,
        materialSettings: IMaterialSettings?,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {

        // Copies all Platform enum constants, in declaration order, into a list typed by
        // IPlatform.
        val supportPlatforms = mutableListOf<IPlatform>()
        for (f in Platform.values()) {
            supportPlatforms.add(f)
        }

        this.hostContext = appContext
        this.sUtility = utility
        this.sDataCollect = dataCollector
        this.sArmada = armada

        // This replaces the default handler for every thread in the process, and each further call
        // to initialize installs a new CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(
                appContext,
                dataCollector
            )
        )

        if (materialSettings != null) {
            armada.initArmadaManager(
                appContext,
                hostContext,
                supportPlatforms,
                materialSettings,
                dataCollector,
                utility
            )
        } else {
            armada.initArmadaManager(
                appContext,
                hostContext,
                supportPlatforms,
                dataCollector,
                utility
            )
        }

        armada.setFBEventLogger(FacebookEventLogger())
        armada.setPopupDisplay(ArmadaPopupDisplay())

        sSamplingClient = SamplingClient()
            .initContext(appContext)
            .initServer(ArmadaServer(utility))
            .initListener(SamplingEventListener())

        val settings = SamplingSettings()
        settings.setSamplingRatio(StringFog.decrypt(""), 1.0f)

        // Throws ClassCastException if the application context is not an Application.
        val application = appContext.applicationContext as Application

        Metis.getInstance().init(
            application,
            null,
            MetisStatisticsAssist()
        )

        // Registered last, so activities created before this point are never recorded in the two
        // WeakReference fields.
        application.registerActivityLifecycleCallbacks(
            ActivityTracker()
        )
    }

    /**
     * Does nothing while sArmada or its manager is null, for example before initialize has run.
     */
    internal fun onSwitchUpdateEvent() {
        sArmada?.armadaManager?.onSwitchUpdateEvent()
    }
}
