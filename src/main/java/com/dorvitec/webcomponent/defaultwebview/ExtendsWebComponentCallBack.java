/*
 * Hooks that DefaultWebviewActivity calls around its web view's creation, load call and lifecycle.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.webkit.WebView;

public interface ExtendsWebComponentCallBack {
    void onOpened(DefaultWebviewActivity activity, WebView webView);

    void onLoaded();

    void onWebPageFinished(String url, long time);

    void onWebviewDestroyed();

    void onWebviewPaused();

    void onWebviewResume();
}
