/*
 * Checks the material manager reached through wwkk.material(). The first test registers a space on
 * a MockWebServer-backed Materials host, requests the enter material and waits until it is shown.
 * It then expects an ArmadaCarrierActivity to have been started and a shown event in the
 * DPRecorder log. The second test expects the four screen materials to carry consecutive ids and
 * expects the manager to recognise the carrier activity by its class.
 */
package com.dorvitec.business.func.material

import android.app.Activity
import com.dorvitec.business.TestApp
import com.dorvitec.business.func.material.enter.EnterMaterial
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.sdk.Materials
import com.gardavio.android.armada.sdk.Materials.Companion.config
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaterialManagerTest {
    @get:Rule
    val server = MockWebServer()

    @Test
    fun enterMaterialIsRequestedAndShownOnceLoaded() {
        // Space 1001 gets one mp_interstitial loader; 1001 is the id the second test expects the
        // enter material to carry, so this config is what the enter request loads.
        Materials(server, mapOf(1001 to config(listOf("mp_interstitial"))))
        // setup() takes a plain Activity through create, start and resume, so a resumed activity
        // exists while the material is requested and shown.
        Robolectric.buildActivity(Activity::class.java).setup()
        val enter = wwkk.material().enter()
        assertSame(EnterMaterial.instance, enter)
        // The test does not fix the value of canLoadAd(); it only requires it to agree with
        // wwkk.fluyt().checkCanLoadWithReason().
        assertEquals(wwkk.fluyt().checkCanLoadWithReason(), enter.canLoadAd())

        enter.checkAndRequestMaterial()
        // Showing is asynchronous: straight after the request nothing is shown yet, and
        // TestHost.await polls until the flag turns true.
        assertFalse(enter.isShownMaterial)
        TestHost.await { enter.isShownMaterial }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ArmadaCarrierActivity::class.java.name, started.component!!.className)
        // The searched text is the shown event name followed by the type key, framed by the pipe
        // and brace separators DPRecorder lines use, as in "|commercial_referrer|{value=...}" in
        // the referrer test.
        val shown = "|${AbstractWKBaseMaterial.DP_MATERIAL_SHOWN}|{${AbstractWKBaseMaterial.MATERIAL_TYPE}="
        assertTrue(ShadowLog.getLogsForTag("DPRecorder").any { it.msg.contains(shown) })
    }

    @Test
    fun managerGivesTheScreenMaterialsAndKnowsTheMaterialActivities() {
        val manager = wwkk.material()
        val materials = listOf(manager.enter(), manager.exit(), manager.resume(), manager.enterSkip())
        // The order enter, exit, resume, enterSkip maps to 1001 through 1004, and the !! means
        // each of the four is expected to have a material attached.
        assertEquals(listOf(1001, 1002, 1003, 1004), materials.map { it.material!!.davinciId })
        // get() without setup() leaves the carrier uncreated, so the answer is expected to depend
        // on the activity's class alone.
        assertTrue(manager.isFluytActivity(Robolectric.buildActivity(ArmadaCarrierActivity::class.java).get()))
        assertFalse(manager.isFluytActivity(Robolectric.buildActivity(Activity::class.java).get()))
    }
}
