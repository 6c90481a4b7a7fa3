/*
 * Exposes an ad-material SDK to page JavaScript through a WebView bridge object. Simple methods
 * forward placement ids straight to ArmadaManager or to the wwkk reporting calls, while showPopup
 * and showIncentive move to the main thread, fetch a material, attach listeners and display it.
 * Each show builds one event id that its shown, click and close reports share. Listener callbacks
 * report back to the page by evaluating a script in the same WebView. setActivity supplies the
 * context used to display incentives; without it the application context from wwkk.app() is used.
 */
package com.dorvitec.business.webview

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.biggroup.tracker.tracer.AutoTrack
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager
import com.nip.i.Pas
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.lang.ref.WeakReference

/**
 * 基础模块包装类，用于处理JS传递的广告事件
 */
internal class WKBaseJsMaterial(private val mWebView: WebView) {

    /**
     * Held weakly so the bridge does not keep a finished Activity alive; it is null until
     * setActivity is called, and get() may return null once the Activity has been collected.
     */
    private var mActivity: WeakReference<Activity>? = null

    @JavascriptInterface
    fun createPopupSource(placementId: Int) {
        ArmadaManager.instance.createPopupSource(placementId)
    }

    @JavascriptInterface
    fun createIncentiveSource(placementId: Int) {
        ArmadaManager.instance.createIncentiveSource(placementId)
    }

    @JavascriptInterface
    fun setInternalSpace(placementId: Int, isInternal:Boolean) {
        ArmadaManager.instance.setInternalSpace(placementId, isInternal)
    }

    @JavascriptInterface
    fun requestMaterial(placementId: Int) {
        ArmadaManager.instance.requestMaterial(placementId, null)
    }

    @JavascriptInterface
    fun hasCache(placementId: Int):Boolean {
        return ArmadaManager.instance.hasCache(placementId)
    }

    @JavascriptInterface
    fun finishRequest(placementId: Int) {
        ArmadaManager.instance.finishRequest(placementId)
    }

    @JavascriptInterface
    fun isFunctionEnabled(placementId: Int,defaultValue:Boolean):Boolean {
        return ArmadaManager.instance.isFunctionEnabled(placementId,defaultValue)
    }

    @JavascriptInterface
    fun showPopup(placementId: Int) {
        // The work is posted to the main looper because this method is entered on the bridge
        // thread and the material is shown from inside the runnable.
        HANDLER.post(object :Runnable{
            override fun run() {
                val material = ArmadaManager.instance.fetchPopupMaterial(placementId)
                // One id per show call, the MD5 of the token, a constant string and the current
                // millisecond, so shows made at different milliseconds get different ids while the
                // shown, click and close reports of one show share the same id.
                val adPb = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
                // When the fetch returns null, nothing is shown, reported or sent back to the
                // page.
                if (material != null) {
                    val materialClickListener = object :OnMaterialClickListener{
                        override fun onMaterialClick() {
                            wwkk.dp().recordADClick(placementId, adPb)
                            invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                        }
                    }
                    // Listeners are attached before showAsPopup so that a click or close during
                    // display reaches them.
                    material.setOnMaterialCloseListener(object :OnMaterialCloseListener{
                        override fun onMaterialClose() {
                            wwkk.dp().recordADClose(placementId, adPb)
                            invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                        }
                    })
                    material.setOnMaterialClickListener(materialClickListener)
                    material.showAsPopup()
                    // The shown report is made only after showAsPopup returns, and only for a
                    // non-null material.
                    wwkk.dp().recordADShown(placementId, adPb)
                }
            }
        })

    }

    @JavascriptInterface
    fun showIncentive(placementId: Int) {
        HANDLER.post(object :Runnable{
            override fun run() {
                val material = ArmadaManager.instance.fetchIncentiveMaterial(placementId)
                val adPb = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
                if (material != null) {
                    // Reward and dismissal each notify the page with the placement id inside the
                    // script, but neither records a report.
                    material.setIncentiveMaterialListener(object :IIncentiveMaterialListener{
                        override fun onRewarded(rewardAmount: Float, rewardType: String) {
                            invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                        }

                        override fun onDismissed() {
                            invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                        }
                    })

                    val materialClickListener = object :OnMaterialClickListener{
                        override fun onMaterialClick() {
                            wwkk.dp().recordADClick(placementId, adPb)
                            invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                        }
                    }
                    material.setOnMaterialCloseListener(object :OnMaterialCloseListener{
                        override fun onMaterialClose() {
                            wwkk.dp().recordADClose(placementId, adPb)
                            // The close notification is posted to the main looper again, so the
                            // script runs on the main thread whatever thread the close callback
                            // arrives on, and only after that callback has returned.
                            HANDLER.post(object :Runnable{
                                override fun run() {
                                    invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                                }
                            })
                        }
                    })
                    material.setOnMaterialClickListener(materialClickListener)
                    val referencedActivity = mActivity?.get()
                    // Falls back to the application context when setActivity was never called or
                    // the Activity has been collected.
                    val activity: Context? = referencedActivity ?: wwkk.app()
                    // If both are null, the material is neither reported as shown nor displayed.
                    if (activity != null) {
                        // On this path the shown report is made before show is called, the reverse
                        // of the popup order.
                        wwkk.dp().recordADShown(placementId, adPb)
                        material.show(activity)
                    }
                }
            }
        })
    }

    @JavascriptInterface
    fun recordADFeaturePv(id: Int) {
        wwkk.dp().recordADFeaturePv(id)
    }

    @JavascriptInterface
    fun recordADFeaturePv(id: Int, json: String) {
        // The JSON string is turned into a map by WKBaseJsInterface.parseJsonToUsageMap before it
        // is forwarded.
        wwkk.dp().recordADFeaturePv(id, WKBaseJsInterface.parseJsonToUsageMap(json))
    }

    @JavascriptInterface
    fun recordADShouldShow(id: Int) {
        wwkk.dp().recordADShouldShow(id, null)
    }

    @JavascriptInterface
    fun recordADShouldShow(id: Int, json: String) {
        wwkk.dp().recordADShouldShow(id, WKBaseJsInterface.parseJsonToUsageMap(json), null)
    }

    @JavascriptInterface
    fun sendSSPEd(id:Int,adId:Int,offerId:String,adSource:String) {
        // armadaManager may be null; the forward is then skipped, but the AutoTrack event below is
        // still sent.
        wwkk.fluyt().armadaManager?.sendSSPEd(id,adId,offerId,adSource)
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN,adId.toString(),adSource,offerId)
    }

    @JavascriptInterface
    fun sendSSPClick(id:Int,adId:Int,offerId:String,adSource:String) {
        // Same rule as sendSSPEd: a null armadaManager skips only the forward, never the click
        // event.
        wwkk.fluyt().armadaManager?.sendSSPClick(id,adId,offerId,adSource)
        AutoTrack.onADEvent(Pas.Ad.AD_CLICK,adId.toString(),adSource,offerId)
    }

    /**
     * 执行js方法
     */
    private fun invokeJsMethod(method: String) {
        // evaluateJavascript exists only from API 19 (KITKAT); older devices get the same string
        // through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(method, null)
        } else {
            mWebView.loadUrl(method)
        }
    }


    /**
     * Call this before showIncentive so the material is shown with an Activity context; a later
     * call replaces the earlier reference.
     */
    fun setActivity(activity: Activity) {
        this.mActivity = WeakReference(activity)
    }


    companion object {
        /**
         * One handler shared by every instance and bound to the main looper, so posted runnables
         * run on the UI thread.
         */
        internal val HANDLER: Handler = Handler(Looper.getMainLooper())
    }
}
