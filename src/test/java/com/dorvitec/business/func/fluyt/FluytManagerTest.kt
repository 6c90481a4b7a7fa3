/*
 * Exercises the FluytManager behind wwkk.fluyt() against a MockWebServer that Materials fills with
 * a config per space id. It covers the load check and its callbacks, popups shown in
 * ArmadaCarrierActivity, incentive, strip and embedded materials, and the fallbacks of a custom
 * material view. Listeners append short words to heard, so each test asserts the exact order of
 * events. Results that arrive later are waited for with TestHost.await. Popups are driven by
 * building the carrier activity from the intent that showing the popup started.
 */
package com.dorvitec.business.func.fluyt

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.material.enterskip.EnterSkipTemplate
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.sdk.Materials
import com.gardavio.android.armada.sdk.Materials.Companion.config
import com.gardavio.android.armada.sdk.policy.TestHost
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FluytManagerTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * Both are getters, so each use reads the current application and manager instead of values
     * captured when the test instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val fluyt get() = wwkk.fluyt()
    private val heard = ArrayList<String>()

    /**
     * The answer is read as soon as checkCanLoad returns, so a callback made later would leave it
     * empty; these tests rely on the callback being synchronous.
     */
    private fun canLoad(): String {
        var answer = ""
        fluyt.checkCanLoad(object : FluytManager.OnCheckCanLoadCallBack {
            override fun OnSuccess() {
                answer = "success"
            }

            override fun OnError() {
                answer = "error"
            }

            override fun OnTokenFail() {
                answer = "token"
            }
        })
        return answer
    }

    private fun withoutToken() {
        TestHost.await { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        // Storing an empty ACTIVATE_TOKEN after init succeeds is how these tests produce the
        // no-token case.
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, "")
    }

    @Test
    fun loadCheckCallsTheCallbackOfItsCase() {
        TestHost.await { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        // With a token, the callback form gives OnSuccess and the boolean form true. After
        // withoutToken, they give OnTokenFail and false.
        assertEquals("success", canLoad())
        assertTrue(fluyt.checkCanLoad())
        withoutToken()
        assertEquals("token", canLoad())
        assertFalse(fluyt.checkCanLoad())
    }

    @Test
    fun noNetworkIsToldBeforeNoToken() {
        withoutToken()
        // With no active network and no token, the result is OnError, which shows the network is
        // checked before the token.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("error", canLoad())
    }

    /**
     * Shared listeners; if click or close is missing from heard, those listeners were dropped or
     * never called.
     */
    private val click = OnMaterialClickListener { heard.add("click") }
    private val close = OnMaterialCloseListener { heard.add("close") }

    private fun popupCallback() = object : FluytManager.OnPopupMaterialFetchCallback {
        override fun onSuccess(material: IPopupMaterial) {
            heard.add("shown ${material.materialSpace}")
        }

        override fun onFailed() {
            heard.add("failed")
        }
    }

    /**
     * The carrier is built from the application's next started activity, so it must follow a show
     * call that started it.
     */
    private fun carrier(): ActivityController<ArmadaCarrierActivity> {
        val carrier = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, shadowOf(app).nextStartedActivity)
        return carrier.setup()
    }

    /**
     * Clicks the first child of the shown view inside the carrier container, then destroys the
     * carrier, which is expected to report the close.
     */
    private fun clickAndClose(carrier: ActivityController<ArmadaCarrierActivity>) {
        val shown = carrier.get().findViewById<ViewGroup>(R.id.armada_carrier_container)!!.getChildAt(0) as ViewGroup
        shown.getChildAt(0).performClick()
        carrier.destroy()
    }

    @Test
    fun popupIsRequestedThenShownAndItsListenersHear() {
        // Space 1001 is given a single mp_interstitial material, and an activity is resumed before
        // the request.
        Materials(server, mapOf(1001 to config(listOf("mp_interstitial"))))
        Robolectric.buildActivity(Activity::class.java).setup()
        fluyt.requestMaterialBySourceName(1001, object : LoadMaterialCallBack {
            override fun onFinished() {
                heard.add("loaded")
            }

            override fun onFailed() {
                heard.add("failed")
            }
        })
        TestHost.await { heard.isNotEmpty() }
        fluyt.showMaterialByPopup(1001, click, close, popupCallback())
        clickAndClose(carrier())
        // The material loads first, then is shown for its space, and the click is heard before the
        // close.
        assertEquals(listOf("loaded", "shown 1001", "click", "close"), heard)
    }

    @Test
    fun finishDropsTheListenersAndAFailedLoadIsTold() {
        Materials(server, mapOf(1002 to config(listOf("mp_interstitial"))))
        Robolectric.buildActivity(Activity::class.java).setup()
        fluyt.showMaterialByPopup(1002, click, close, popupCallback())
        TestHost.await { heard.isNotEmpty() }
        val carrier = carrier()
        // finish(1002) is called after the carrier opens, so the click and close on that carrier
        // must not be heard; only shown 1002 remains.
        fluyt.finish(1002)
        clickAndClose(carrier)
        assertEquals(listOf("shown 1002"), heard)

        // Materials has no config for space 1003, so the show fails and onFailed adds failed as
        // the second entry.
        fluyt.showMaterialByPopup(1003, click, close, popupCallback())
        TestHost.await { heard.size == 2 }
        assertEquals("failed", heard[1])
    }

    @Test
    fun incentiveIsFetchedByNetAndShownWithRewardAndDismissal() {
        Materials(server, mapOf(1005 to config(listOf("vg_rewarded"))))
        fluyt.fetchIncentiveMaterialByNet(1005, object : FluytManager.OnIncentiveMaterialFetchCallback {
            override fun onSuccess(material: IIncentiveMaterial) {
                heard.add("fetched")
            }

            override fun onFailed() {
                heard.add("failed")
            }
        })
        TestHost.await { heard.isNotEmpty() }
        fluyt.showIncentive(app, 1005, object : IIncentiveMaterialListener {
            override fun onRewarded(rewardAmount: Float, rewardType: String) {
                heard.add("$rewardType $rewardAmount")
            }

            override fun onDismissed() {
                heard.add("dismissed")
            }
        })
        // Three entries are expected: fetched, then the reward as type and amount (vg_rewarded
        // 1.0), then the dismissal.
        TestHost.await { heard.size == 3 }
        assertEquals(listOf("fetched", "vg_rewarded 1.0", "dismissed"), heard)
    }

    @Test
    fun stripGoesIntoTheParent() {
        Materials(server, mapOf(1006 to config(listOf("vg_banner"))))
        val parent = FrameLayout(app)
        fluyt.showStrip(1006, parent, object : FluytManager.OnStripMaterialFetchCallback {
            override fun onSuccess(material: IStripMaterial) {
                heard.add("strip")
            }

            override fun onFailed() {
                heard.add("failed")
            }
        })
        TestHost.await { heard.isNotEmpty() }
        // The strip is a TextView added as the parent's first child, and its text carries the
        // material type and the space id 1006.
        assertEquals("vg_banner 1006/ #0", (parent.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun embeddedIsBoundIntoTheCustomViewAndMarkedShown() {
        Materials(server, mapOf(1007 to config(listOf("am_native"))))
        val compat = WKBaseMaterialViewCompat(app)
        val template = EnterSkipTemplate()
        fluyt.showEmbeddedUseWKBase(1007, compat, WKBaseCustomViewWrapper(template))
        // Binding has finished once the compat view has a child.
        TestHost.await { compat.childCount > 0 }
        assertEquals(template.rootView, compat.getChildAt(0))
        assertEquals("am_native 1007/ #0", (template.titleView as TextView).text.toString())
        assertEquals("Material 0 of space 1007", (template.descriptionView as TextView).text.toString())
        assertEquals("Open", (template.CTAView as TextView).text.toString())
        assertEquals(1, (template.bannerView as ViewGroup).childCount)
        // The banner height is the screen width divided by 1.2 and truncated; for example, a width
        // of 1080 px gives a height of 900.
        assertEquals((app.resources.displayMetrics.widthPixels / 1.2f).toInt(), template.bannerView!!.layoutParams.height)
        assertTrue((template.adChoiceView as ViewGroup).getChildAt(0) is ImageView)
        // TestHost keeps recordData calls as argument lists. The space of each armada_shown record
        // is collected, and it must be 1007 exactly once.
        val shown = TestHost.recorded("recordData").filter { it[0] == "armada_shown" }.map { (it[1] as Map<*, *>)["space"] }
        assertEquals(listOf(1007), shown)
    }

    @Test
    fun callToActionWithoutTextGetsTheFallback() {
        // A hand-made material with an empty description, an empty action title and no icon, used
        // to check the view's fallbacks.
        val material = object : IEmbeddedMaterial {
            override fun getTitle() = "title"
            override fun getDescription() = ""
            override fun getActionTitle() = ""
            override fun hasIcon() = false
            override fun loadIcon(view: ImageView) {}
            override fun onShown() {
                heard.add("shown")
            }

            override fun getMaterialSpace() = 1
            override fun getMaterialType() = 0
            override fun setOnMaterialClickListener(listener: OnMaterialClickListener?) {}
            override fun setOnMaterialCloseListener(listener: OnMaterialCloseListener?) {}
            override fun destroy() {}
        }
        val view = DefaultCustomMaterialView(R.layout.template_wkbase_enter_skip_native)
        // Registration binds the material right away, so the checks below need no waiting.
        WKBaseMaterialViewCompat(app).registerCustomMaterialView(view, material)
        // The empty action title is replaced by the open_connection string, the empty description
        // and the missing icon are set to GONE, and onShown runs during registration.
        assertEquals(app.getString(R.string.open_connection), (view.getCTAView() as TextView).text.toString())
        assertEquals(View.GONE, view.getDescriptionView()!!.visibility)
        assertEquals(View.GONE, view.getIconView()!!.visibility)
        assertTrue(heard.contains("shown"))
    }
}
