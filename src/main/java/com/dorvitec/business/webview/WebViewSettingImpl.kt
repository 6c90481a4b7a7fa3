/*
 * Supplies ExtendsWebComponent with the URL, title, token and callbacks for one web page, and
 * draws its token data from wwkk and TokenProvider.
 */
package com.dorvitec.business.webview

import android.webkit.WebView
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack

class WebViewSettingImpl constructor(private val url: String) :
    ExtendsWebComponent.IWebViewSetting {

    var title: String? = null

    override fun getUrl(): String = url

    /**
     * An unset or null title falls back to the URL itself.
     */
    override fun getWebTitle(): String = title?: url

    override fun getToken(): String {
        return wwkk.getToken()
    }

    override fun getCallback(): ExtendsWebComponentCallBack {
        return object :ExtendsWebComponentCallBack{
            override fun onOpened(activity: DefaultWebviewActivity, webView: WebView) {
            }

            override fun onLoaded() {
            }

            override fun onWebPageFinished(url: String, time: Long) {}

            override fun onWebviewDestroyed() {}

            override fun onWebviewPaused() {}

            override fun onWebviewResume() {}
        }
    }

    override fun requestToken(): Boolean {
        // Passes the application context to TokenProvider and returns its Boolean unchanged.
        return TokenProvider.checkToken(wwkk.app())
    }

    override fun getJsInterfacesMap(): Map<String, Any> {
        // Returns a new empty map on each call, so no extra interface entries are supplied.
        return HashMap<String, Any>()
    }


}
