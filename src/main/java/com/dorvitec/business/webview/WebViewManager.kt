package com.dorvitec.business.webview

import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper

/**
 * Opens web pages in a custom tab or the default web view, and adds the JS bridges to a web view.
 */
internal interface WebViewManager {
    var tabBuilder: CustomTabsIntent.Builder
    fun init()
    fun open(url: String)
    fun openUseDefaultWebView(url: String)
    fun setCustomTabFallback(customTabFallback: CustomTabActivityHelper.CustomTabFallback)
    fun setIWebViewSetting(iWebViewSetting: ExtendsWebComponent.IWebViewSetting)
    fun doTest()
    fun addWKBaseJsInterface(webView: WebView)
    fun addWKBaseMaterial(webView: WebView): WKBaseJsMaterial
    fun destroy()
}
