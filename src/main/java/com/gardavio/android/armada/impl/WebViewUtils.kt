/*
 * Offers WebView helpers: a cached cookie support probe, an installer check, a depth-first search
 * for a WebView within a view tree, and a teardown sequence.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.yz.fortune.runner.StringFog

internal object WebViewUtils {
    private var cookieSupported: Boolean? = null

    fun isCookieAvailable(context: Context): Boolean {
        // The probe runs only on the first call; its result, including a failure from any
        // Throwable, is reused for every later call.
        if (cookieSupported == null) {
            try {
                CookieSyncManager.createInstance(context)
                CookieManager.getInstance()
                cookieSupported = true
            } catch (e: Throwable) {
                cookieSupported = false
            }
        }
        return cookieSupported ?: false
    }

    fun isInstalledFromStore(context: Context?): Boolean {
        context ?: return false
        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
        // The installer name is compared case-insensitively with a fixed name; a null installer
        // never matches, giving false.
        return StringFog.decrypt("").equals(installerPackageName, ignoreCase = true)
    }

    fun findWebView(parent: ViewGroup): WebView? {
        val count = parent.childCount
        // Children are visited in index order and nested groups are searched before later
        // siblings, so the first WebView in depth-first order wins.
        loop@ for (i in 0 until count) {
            val view = parent.getChildAt(i)
            when (view) {
                is WebView -> {
                    return view
                }
                is ViewGroup -> {
                    findWebView(view)?.also {
                        return it
                    }
                }
                else -> continue@loop
            }
        }

        return null
    }

    fun destroyWebView(webView: WebView) {
        // Child views go first, history is cleared while tolerating a NullPointerException, then a
        // fixed URL is loaded before destroy.
        webView.removeAllViews()
        try {
            webView.clearHistory()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        webView.loadUrl(StringFog.decrypt(""))
        webView.destroy()
    }
}
