/*
 * Keeps one process-wide WebView manager that opens URLs through ExtendsWebComponent, either in a
 * Custom Tab or in a default WebView, and attaches the JavaScript bridges. registerInstance
 * creates the single instance and hands it to wwkk.Ext, and construction runs init, which builds
 * the shared tab builder. A WebView setting or Custom Tab fallback stored by the setters applies
 * to every later open. Without a stored setting, each open creates a WebViewSettingImpl for its
 * URL.
 */
package com.dorvitec.business.webview

import android.net.Uri
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.dorvitec.business.R
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper
import com.yz.fortune.runner.StringFog

/**
 * webview管理器
 */
internal class WebViewManagerImpl private constructor() : WebViewManager {

    /**
     * lateinit: it is assigned by init(), which the constructor runs, so it is set before any
     * open; calling init() again replaces the builder and its options.
     */
    override lateinit var tabBuilder: CustomTabsIntent.Builder

    private var mIWebViewSetting: ExtendsWebComponent.IWebViewSetting? = null

    private var mCustomTabFallback: CustomTabActivityHelper.CustomTabFallback? = null

    init {
        init()
    }

    override fun init() {
        tabBuilder = CustomTabsIntent.Builder()

        tabBuilder.setShowTitle(true)

        tabBuilder.enableUrlBarHiding()

        // The toolbar colour is resolved from the application context, so wwkk.app() must already
        // be available when the instance is first created.
        tabBuilder.setToolbarColor(
            ContextCompat.getColor(
                wwkk.app(),
                R.color.colorPrimary
            )
        )

    }

    /**
     * Custom Tab path; a null fallback is passed on unchanged when setCustomTabFallback was never
     * called. Only UnsupportedOperationException is caught and printed, and any other exception
     * reaches the caller.
     */
    override fun open(url: String) {
        try {
            ExtendsWebComponent.getInst().open(
                wwkk.app(),
                tabBuilder.build(),
                Uri.parse(url),
                mCustomTabFallback,
                mIWebViewSetting ?: WebViewSettingImpl(url)
            )
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }
    }

    override fun openUseDefaultWebView(url: String) {
        try {
            ExtendsWebComponent.getInst().open(
                wwkk.app(),
                url,
                mIWebViewSetting ?: WebViewSettingImpl(url)
            )
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }
    }

    override fun setCustomTabFallback(customTabFallback: CustomTabActivityHelper.CustomTabFallback) {
        mCustomTabFallback = customTabFallback
    }

    override fun setIWebViewSetting(iWebViewSetting: ExtendsWebComponent.IWebViewSetting) {
        mIWebViewSetting = iWebViewSetting
    }

    override fun doTest() {

    }

    override fun addWKBaseJsInterface(webView: WebView) {
        webView.addJavascriptInterface(
            WKBaseJsInterface(wwkk.app()),
            StringFog.decrypt("")
        )
    }


    /**
     * Returns the bridge so the caller can pass an Activity to setActivity; each call attaches a
     * new bridge object.
     */
    override fun addWKBaseMaterial(webView: WebView): WKBaseJsMaterial {
        val wKBaseJsMaterial = WKBaseJsMaterial(webView)
        webView.addJavascriptInterface(wKBaseJsMaterial, StringFog.decrypt(""))
        return wKBaseJsMaterial
    }

    override fun destroy() {

    }

    companion object {
        @Volatile
        private var sInstance: WebViewManagerImpl? = null

        fun registerInstance() {
            wwkk.Ext.setWebViewManager(
                sInstance ?: synchronized(this) {
                    sInstance ?: WebViewManagerImpl().apply { sInstance = this }
                }
            )
        }
    }

}
