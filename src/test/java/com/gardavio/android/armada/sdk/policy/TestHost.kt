/*
 * Restarts armada the way a host does, for each test that needs it. start clears
 * ArmadaManager.sInitialized and runs ArmadaInitializer.initialize again, with dynamic proxies for
 * IUtility and IArmadaDataCollector. The utility answers the given server url and token. The
 * collector appends every call to records, which recorded filters by method name. await pumps the
 * main looper until a condition holds or about five seconds pass.
 */
package com.gardavio.android.armada.sdk.policy

import android.app.Application
import android.content.Context
import android.os.Looper
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.ArmadaImpl
import com.gardavio.android.armada.sdk.ArmadaManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Starts armada as a host does, with a utility naming [serverUrl] and a data collector that keeps each call. */
object TestHost {
    /**
     * A thread-safe list, so collector calls can be appended while a test reads them.
     */
    val records = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

    /**
     * When host is given, it replaces the application as both contexts passed to initialize.
     */
    fun start(serverUrl: String = "", token: String? = null, host: Context? = null): Application {
        val app = RuntimeEnvironment.getApplication()
        records.clear()
        // Without clearing the flag, a second start would not initialize again.
        ArmadaManager.sInitialized = false
        val utility = proxy(IUtility::class.java) { m, _ ->
            when (m.name) {
                "getServerUrl" -> serverUrl
                "getToken" -> token
                else -> null
            }
        }
        val collector = proxy(IArmadaDataCollector::class.java) { m, args -> records.add(m.name to args) }
        ArmadaInitializer.initialize(ArmadaImpl(), host ?: app, host ?: app, collector, utility)
        return app
    }

    fun recorded(method: String) = records.filter { it.first == method }.map { it.second }

    /** Runs the main looper until [done] holds, for the answers of a loopback server. */
    fun await(done: () -> Boolean) {
        // 250 rounds of 20 ms give about 5 seconds before failing.
        repeat(250) {
            // Due tasks run before each check, so a condition that already holds costs no sleep.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * The answer is used unless the method returns void or the answer is null, and those fall back
     * to the defaults below.
     */
    private fun <T> proxy(type: Class<T>, answer: (Method, List<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            answer(m, args?.toList() ?: emptyList()).takeIf { m.returnType != Void.TYPE } ?: when (m.returnType) {
                // A proxy may not return null for a primitive return type, so booleans get false
                // and ints 0.
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                // toString gives the interface's simple name, and other String methods give null.
                String::class.java -> if (m.name == "toString") type.simpleName else null
                else -> null
            }
        })
}
