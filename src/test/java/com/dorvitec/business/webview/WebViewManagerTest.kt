/*
 * Checks wwkk.webView(). open() starts a custom tab intent, and openUseDefaultWebView() starts
 * DefaultWebviewActivity with a built setting. A setting given by the host is kept for both paths,
 * and the JS bridge it adds lets a page show a popup and hear its events. The bridge also records
 * usage JSON with the space id. Page state reaches ExtendsWebComponent's singleton setting, which
 * later tests read back.
 */
package com.dorvitec.business.webview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.sdk.Materials
import com.gardavio.android.armada.sdk.Materials.Companion.config
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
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
class WebViewManagerTest {
    @get:Rule
    val server = MockWebServer()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun pagesOpenInACustomTabOrTheDefaultWebViewAndGetTheBridges() {
        // The custom tab is a plain ACTION_VIEW intent carrying the URL, with the toolbar colour
        // taken from R.color.colorPrimary.
        wwkk.webView().open("https://example.com/tab")
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("/tab", tab.data!!.path)
        assertEquals(app.getColor(R.color.colorPrimary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))

        // The default path starts DefaultWebviewActivity and stores a setting whose title is the
        // URL and whose token is wwkk's token.
        wwkk.webView().openUseDefaultWebView("https://example.com/page")
        assertEquals(DefaultWebviewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val setting = ExtendsWebComponent.getInst().webviewSetting
        assertEquals("https://example.com/page", setting.webTitle)
        assertEquals(wwkk.getToken(), setting.token)

        val webView = WebView(app)
        // Both adders register under the same interface name, so the material bridge replaces the
        // WKBaseJsInterface; addWKBaseMaterial is expected to return the object it registered.
        wwkk.webView().addWKBaseJsInterface(webView)
        assertTrue(shadowOf(webView).getJavascriptInterface("") is WKBaseJsInterface)
        val bridge = wwkk.webView().addWKBaseMaterial(webView)
        assertEquals(bridge, shadowOf(webView).getJavascriptInterface(""))
    }

    @Test
    fun aSettingTheHostGivesIsTheOnePagesOpenWith() {
        // A host-made setting, given its own URL and title, is handed to the manager before
        // anything is opened.
        val custom = WebViewSettingImpl("https://example.com/custom").apply { title = "Custom" }
        wwkk.webView().setIWebViewSetting(custom)
        try {
            wwkk.webView().open("https://example.com/tab")
            // Both open paths are expected to pass the host's setting on unchanged instead of
            // building one.
            assertEquals(custom, ExtendsWebComponent.getInst().webviewSetting)
            wwkk.webView().openUseDefaultWebView("https://example.com/page")
            assertEquals(custom, ExtendsWebComponent.getInst().webviewSetting)
        } finally {
            // The private field is cleared by reflection so the other tests in this class get
            // built settings again.
            WebViewManagerImpl::class.java.getDeclaredField("mIWebViewSetting").apply { isAccessible = true }.set(wwkk.webView(), null)
        }
    }

    @Test
    fun pageShowsAPopupThroughTheBridgeAndHearsItsEvents() {
        // Space 1201 gets one mp_interstitial loader, and a resumed Activity is in place for the
        // popup.
        Materials(server, mapOf(1201 to config(listOf("mp_interstitial"))))
        Robolectric.buildActivity(Activity::class.java).setup()
        val webView = WebView(app)
        val bridge = wwkk.webView().addWKBaseMaterial(webView)
        // The bridge calls go in this order: create the popup source, request it, wait for the
        // cache, then show.
        bridge.createPopupSource(1201)
        bridge.requestMaterial(1201)
        TestHost.await { bridge.hasCache(1201) }
        bridge.showPopup(1201)
        // Idling runs the show the bridge posted to the main thread, which starts the carrier.
        shadowOf(Looper.getMainLooper()).idle()

        // The carrier is built from the intent the show started, so it displays this material.
        val carrier = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The material view is the first child of the carrier container; clicking its first child
        // is a click, and destroying the carrier is a close.
        val shown = carrier.get().findViewById<ViewGroup>(R.id.armada_carrier_container)!!.getChildAt(0) as ViewGroup
        shown.getChildAt(0).performClick()
        carrier.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The last script the bridge ran in the page is expected to be the space id as text.
        assertEquals("1201", shadowOf(webView).lastEvaluatedJavascript)
        val records = ShadowLog.getLogsForTag("DPRecorder").map { it.msg }.filter { it.contains("id=1201") }
        // The second pipe-separated field of a record is its event name; for space 1201 these are
        // expected in the order shown, click, close.
        assertEquals(listOf("ad_shown", "ad_click", "ad_close"), records.map { it.split("|")[1] })
    }

    @Test
    fun pageUsageJsonIsRecordedWithTheIdAndBadJsonIsLeftOut() {
        val bridge = wwkk.webView().addWKBaseMaterial(WebView(app))
        // The fields of a valid JSON object are recorded with the id added. A string that does not
        // parse leaves only the id, so {id=1203} is expected.
        bridge.recordADFeaturePv(1202, """{"a":1,"b":"x"}""")
        bridge.recordADShouldShow(1203, "not json")
        val records = ShadowLog.getLogsForTag("DPRecorder").map { it.msg }
        assertTrue(records.any { it.endsWith("|{a=1, b=x, id=1202}") })
        assertTrue(records.any { it.endsWith("|{id=1203}") })
    }
}
