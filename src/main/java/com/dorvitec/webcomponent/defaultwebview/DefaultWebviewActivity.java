/*
 * Full-screen activity that shows a URL from its launch intent in an ExtendsWebView, built with
 * the setting held by the ExtendsWebComponent singleton, and relays its lifecycle events to that
 * setting's optional callback.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.content.Intent;
import android.os.Bundle;

import com.dorvitec.webcomponent.BaseActivity;
import com.dorvitec.webcomponent.ExtendsWebComponent;
import com.yz.fortune.runner.StringFog;

public class DefaultWebviewActivity extends BaseActivity {
    private ExtendsWebView mWebView;
    private ExtendsWebComponentCallBack mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtendsWebComponent.IWebViewSetting setting = ExtendsWebComponent.getInst().getWebviewSetting();
        // The setting may be null; then no callback is told anything and the web view is built
        // with a null setting.
        mCallBack = setting != null ? setting.getCallback() : null;

        Intent intent = getIntent();
        String title = intent.getStringExtra(StringFog.decrypt(""));
        // The title extra is optional; without it the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }

        mWebView = new ExtendsWebView(this, setting);
        setContentView(mWebView);
        // onOpened fires once the view is attached but before any URL is loaded, so the callback
        // gets the WebView ahead of the load.
        if (mCallBack != null) {
            mCallBack.onOpened(this, mWebView);
        }

        mWebView.loadUrlWithProgress(intent.getStringExtra(StringFog.decrypt("")));
        // onLoaded runs right after loadUrlWithProgress returns.
        if (mCallBack != null) {
            mCallBack.onLoaded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        if (mCallBack != null) {
            mCallBack.onWebviewResume();
        }
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        if (mCallBack != null) {
            mCallBack.onWebviewPaused();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        if (mCallBack != null) {
            mCallBack.onWebviewDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the web view's own handler, then to its page history, and only then
        // closes the activity.
        if (mWebView.handleBackpress()) {
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
