/*
 * Runs the example app under Robolectric as a single test and prints what the SDK did. start finds
 * the launcher activity through the launch intent and lets runServices create the services that
 * the application's start asked for. It then builds the activity and advances the main looper
 * until polling has run and the material has either loaded or failed, or until five seconds pass.
 * Last, it reads the state left in ExampleApp, ExampleConfig, Fluyt and the activity, and prints
 * one line for each area.
 */
package com.dorvitec.example

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.android.fluyt.sdk.EmptyArmada
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.dpro.MainProcessSummonService
import com.dorvitec.business.dpro.ProcessMainService
import com.dorvitec.business.dpro.WKBasePollingService
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The start command (README): Robolectric creates the example app from the merged manifest, which runs its onCreate
 * in the main process; then the launcher activity is created and resumed. It prints what the running SDK did.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as ExampleApp
        // The launch intent comes from the merged manifest; the !! fails the test if no launcher
        // activity is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        // Called before the activity is built, so the services requested during the application's
        // onCreate are created first.
        val started = runServices(app)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as ExampleActivity
        val end = System.currentTimeMillis() + 5000
        // The loop waits until at least one polling call is counted and the material is shown or
        // has failed. && binds tighter than ||, so the second part reads pollings == 0 or (no
        // material and not failed). Example: pollings 1 and failed true ends the loop.
        while (System.currentTimeMillis() < end && (ExampleConfig.pollings == 0 || activity.shownMaterial == null && !activity.failed)) {
            // idleFor moves the paused main-looper clock forward 100 ms and runs the tasks that
            // fall due; the sleep gives other threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        // Only the first stack frame in a com.dorvitec class is printed, which names where the
        // SDK's part of onCreate threw.
        val failure = app.startFailure
        println("== example host app started under Robolectric")
        println(
            "application onCreate (main process): " + if (failure == null) "ran" else
                "the SDK's part stopped at ${failure.stackTrace.firstOrNull { it.className.startsWith("com.dorvitec") }}: $failure"
        )
        println(
            "Fluyt initialised: ${Fluyt.hostContext != null}; armada initialised: ${ArmadaManager.sInitialized} " +
                "(${Fluyt.armada.javaClass.simpleName})" + if (failure != null && Fluyt.hostContext == null) ", not started: onCreate stopped before Fluyt.withApplicationOnCreate" else ""
        )
        println(
            "polling service started: ${WKBasePollingService::class.java.name in started}; " +
                "bound to ProcessMainService: ${shadowOf(app).boundServiceConnections.isNotEmpty()}; " +
                "host pollingAction calls: ${ExampleConfig.pollings}"
        )
        println("business init status: ${wwkk.initStatus()}; token: ${if (wwkk.getToken().isEmpty()) "none" else "present"}")
        val points = ShadowLog.getLogsForTag("DPRecorder")
        println("data points recorded: ${points.size}" + points.takeLast(3).joinToString("") { "\n  ${it.msg}" })
        val space = ExampleConfig.EMBEDDED
        // While armada has not started, Fluyt.armada is an EmptyArmada and the request waits in
        // mPendingRequests. "loaded" also counts a material the callback has already delivered.
        println(
            "ad space $space requested: ${if (Fluyt.armada is EmptyArmada) "kept until armada starts: ${space in Fluyt.mPendingRequests}" else "yes"}; " +
                "loaded: ${wwkk.fluyt().hasCache(space) || activity.shownMaterial != null}; " +
                "shown: ${activity.shownMaterial?.let { "\"${it.title}\"" } ?: if (activity.failed) "no (load failed)" else "no"}"
        )
    }

    /** Robolectric runs no service by itself: as the system does, it creates the services the start asked for. */
    private fun runServices(app: Application): List<String> {
        for (cls in listOf(ProcessMainService::class.java, MainProcessSummonService::class.java)) {
            // onBind is called directly so that its binder can be registered for bindService on
            // the same intent.
            val binder = Robolectric.buildService(cls).create().get().onBind(Intent(app, cls))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, cls), ComponentName(app, cls), binder)
        }
        // nextStartedService yields each startService intent in turn and null once none are left,
        // which ends the sequence; each intent's service is created and its class name collected.
        return generateSequence { shadowOf(app).nextStartedService }.map { intent ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create()
            intent.component!!.className
        }.toList()
    }
}
