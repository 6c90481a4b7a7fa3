/*
 * Checks function configs and apps configs that ArmadaManager gets from a loopback server. A
 * backup function config set locally is returned until a server answer replaces it.
 * updateFunctionConfig starts the fetch, the answer is applied after the looper runs, and its
 * version is stored in settings. Apps configs for the spaces named before start are fetched in one
 * request at start, after a delay.
 */
package com.gardavio.android.armada.sdk.function

import android.os.Looper
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FunctionConfigTest {
    @get:Rule
    val server = MockWebServer()

    private val manager = ArmadaManager.instance

    /**
     * The cast throws if the manager returns anything other than a FunctionConfig.
     */
    private fun current(space: Int) = (manager.getCurrentFunctionConfig(space) as FunctionConfig).content

    @Test
    fun serverConfigReplacesTheBackup() {
        TestHost.start(server.url("").toString().trimEnd('/'))
        assertEquals(null, current(3))
        val backup = """{"mode":"backup"}"""
        manager.setBackupFunctionConfig(3, backup)
        assertEquals(backup, current(3))
        val remote = """{"version":2,"mode":"server"}"""
        server.enqueue(MockResponse().setBody(remote))
        // updateFunctionConfig returns the current backup at once, and the server answer replaces
        // it later.
        assertEquals(backup, (manager.updateFunctionConfig(3) as FunctionConfig).content)
        TestHost.await { current(3) == remote }
        assertEquals("/function?space=3", server.takeRequest().path)
        // The answer's version field, 2, is stored as the version timestamp of space 3.
        assertEquals(2L, ArmadaManager.sSettings!!.getFunctionConfigVersionTimestamp(3))
    }

    @Test
    fun appsConfigsOfTheNamedSpacesAreSyncedAtStart() {
        // The spaces are set before start, so the sync run at start includes them.
        manager.setAppConfigSpaces(listOf(3, 4))
        server.enqueue(MockResponse().setBody("""{"3":["com.example.a"],"5":["com.example.b"]}"""))
        TestHost.start(server.url("").toString().trimEnd('/'))
        // Moves the main looper 6 seconds ahead so work posted with a delay at start can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        TestHost.await { manager.getAppsConfig(3).isNotEmpty() }
        assertEquals("""["com.example.a"]""", manager.getAppsConfig(3))
        // Space 4 was requested but is missing from the answer, so it stays empty. Space 5 is in
        // the answer but was not requested, so it is ignored.
        assertEquals("", manager.getAppsConfig(4))
        assertEquals("", manager.getAppsConfig(5))
        // The named spaces are sent comma-joined, in order, in one request.
        assertEquals("3,4", server.takeRequest().requestUrl.queryParameter("spaces"))
    }
}
