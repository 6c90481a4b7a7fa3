/*
 * Wraps an Android WebView with JavaScript and DOM storage turned on, caching turned off, a
 * spinner dialog shown while pages load, and extra JavaScript objects registered from an
 * ExtendsWebComponent.IWebViewSetting. Loads go to super.loadUrl either at once through loadUrl or
 * through loadUrlWithProgress, which shows the spinner and posts the load to mHandler from a
 * short-lived thread. IWebChromeClient hides the spinner when progress reaches 100. IWebViewClient
 * times each page from start to finish and reports it to the setting's callback. destroy nulls
 * mHandler, so every later showProgress, hideProgress or posted load is skipped.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;
import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;
import com.yz.fortune.runner.StringFog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class ExtendsWebView extends WebView {
    private final String TAG = StringFog.decrypt("");

    private long mStartLoadTime;
    /**
     * Message codes handled by mHandler; MSG_SUPER_LOAD_URL carries the URL string in msg.obj.
     */
    private static final int MSG_SHOW_PROGRESS = 0;
    private static final int MSG_HIDE_PROGRESS = 1;
    private static final int MSG_SUPER_LOAD_URL = 2;
    private String mOriginalUrl;
    private IWebChromeClient mWebChromeClient;
    private ExtendsWebComponent.IWebViewSetting mWebviewSetting;

    /**
     * Name-to-object map from the setting; each entry is registered with addJavascriptInterface
     * under its key.
     */
    Map<String, Object> mJsInterfaces;
    private Context mContext;
    private DialogInterface.OnCancelListener mOnProgressCancelListener;
    /**
     * Built at field initialisation so it already exists when doInit registers it in the
     * constructor.
     */
    private JsCallBackHandler mCallBackHandler = new JsCallBackHandler();
    private ExtendsWebComponentCallBack mExtendsWebComponentCallBack;

    public boolean mIsLoadFinished = false;// 页面加载是否已经结束
    public boolean mPageLoading = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so the
     * dialog calls and superLoadUrl all run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    // mProgress is null if doInit threw before creating it, or after destroy.
                    if (null != mProgress) {
                        try {
                            mProgress.show();
                        } catch (Exception e) {
                        }
                    }
                    break;
                case MSG_HIDE_PROGRESS:
                    if (null != mProgress) {
                        try {
                            mProgress.hide();
                        } catch (Exception e) {
                        }
                    }
                    break;
                case MSG_SUPER_LOAD_URL:
                    superLoadUrl((String) msg.obj);
                    break;
            }
        }
    };

    public ExtendsWebView(Context context, AttributeSet attrs, ExtendsWebComponent.IWebViewSetting webviewSetting) {
        super(context, attrs);
        mContext = context;
        mWebviewSetting = webviewSetting;
        init();
    }

    public ExtendsWebView(Context context, ExtendsWebComponent.IWebViewSetting webviewSetting) {
        super(context);
        mContext = context;
        mWebviewSetting = webviewSetting;
        init();
    }

    /**
     * Any exception from doInit is swallowed, so a failed setup leaves a partly set up view
     * instead of a failed constructor.
     */
    private void init() {
        try {
            doInit();
        } catch (Exception e) {
        }
    }

    private void doInit() {
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network, not the cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        initSettingsWithHigherAPILevel(getSettings());
        setWebViewClient(new IWebViewClient());
        setIWebChromeClient(new IWebChromeClient());

        // Exposes mCallBackHandler to page scripts under a fixed name, so its @JavascriptInterface
        // methods can be called from JavaScript.
        addJavascriptInterface(mCallBackHandler, StringFog.decrypt(""));

        updateWebviewSetting();

        // The dialog is built only after the clients and interfaces are set; if any earlier step
        // throws, mProgress stays null.
        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCanceledOnTouchOutside(false);
        // The listener is read at cancel time, so setOnProgressCancelListener still works when
        // called after construction.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != mOnProgressCancelListener) {
                    mOnProgressCancelListener.onCancel(dialog);
                }
            }
        });
    }

    /**
     * A null setting leaves mJsInterfaces and the callback null, so no extra interfaces are added
     * and collectData returns early.
     */
    private void updateWebviewSetting() {
        if (mWebviewSetting == null) {
            return;
        }

        mJsInterfaces = mWebviewSetting.getJsInterfacesMap();
        mExtendsWebComponentCallBack = mWebviewSetting.getCallback();
        updateJsInterfaces();
    }

    private void updateJsInterfaces() {
        if (null == mJsInterfaces) {
            return;
        }

        Set<String> ks = mJsInterfaces.keySet();
        for (String k : ks) {
            Object o = mJsInterfaces.get(k);
            addJavascriptInterface(o, k);
        }
    }

    @SuppressLint("NewApi")
    private void initSettingsWithHigherAPILevel(WebSettings settings) {
        // DOM storage (localStorage and sessionStorage) is enabled only from API level ECLAIR up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            settings.setDomStorageEnabled(true);
        }

        // Runs only in debug builds on KITKAT or later; a missing method or a failing call is
        // ignored.
        if (DefaultConfig.sDebuggable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // static WebView method looked up by name and invoked with true
                Method method = WebView.class.getMethod(StringFog.decrypt(""), Boolean.TYPE);
                method.invoke(null, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null client is replaced by a default IWebChromeClient, so mWebChromeClient is never null
     * once this returns.
     */
    public void setIWebChromeClient(IWebChromeClient client) {
        if (client != null) {
            mWebChromeClient = client;
        } else {
            mWebChromeClient = new IWebChromeClient();
        }

        setWebChromeClient(mWebChromeClient);
    }

    /**
     * The spinner message is queued before the thread starts, so the spinner is shown before the
     * posted load runs on the handler's thread.
     */
    public void loadUrlWithProgress(final String inUrl) {
        mOriginalUrl = inUrl;
        mStartLoadTime = System.currentTimeMillis();
        showProgress();
        new Thread() {
            @Override
            public void run() {
                // Copied to a local because destroy can null mHandler while this thread runs;
                // after destroy the load is skipped.
                Handler handler = mHandler;

                if (null != handler) {
                    Message msg = handler.obtainMessage(MSG_SUPER_LOAD_URL);
                    msg.obj = inUrl;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Unlike loadUrlWithProgress, this loads at once on the caller's thread and shows no spinner.
     */
    @Override
    public void loadUrl(final String url) {
        mOriginalUrl = url;
        mStartLoadTime = System.currentTimeMillis();
        superLoadUrl(url);
    }

    /**
     * Exceptions from super.loadUrl are swallowed; a NullPointerException gets its stack trace
     * printed, any other is dropped.
     */
    private void superLoadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    private ProgressDialog mProgress;
    private boolean mIsDestroyed = false;

    /**
     * Both hooks always return false, so no back press or resume is ever reported as handled here.
     */
    public boolean handleBackpress() {
        return false;
    }

    public boolean handleOnResume() {
        return false;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * mHandler is nulled first so later show, hide or load requests return at their null checks;
     * an IllegalArgumentException from super.destroy is ignored.
     */
    @Override
    public void destroy() {
        mHandler = null;
        resetJsInterfaces();

        if (null != mProgress) {
            mProgress.dismiss();
        }

        mProgress = null;
        mIsDestroyed = true;
        try {
            super.destroy();
        } catch (IllegalArgumentException e) {
        }
    }

    private void resetJsInterfaces() {
        if (null == mJsInterfaces) {
            return;
        }

        Set<String> ks = mJsInterfaces.keySet();
        for (String k : ks) {
            Object o = mJsInterfaces.get(k);
        }
    }

    public void setOnProgressCancelListener(DialogInterface.OnCancelListener l) {
        mOnProgressCancelListener = l;
    }

    public void showProgress() {
        if (null == mHandler) {
            return;
        }

        // Dropping a pending show before queuing one keeps repeated calls from stacking up several
        // show messages.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }

    public void hideProgress() {
        if (null == mHandler) {
            return;
        }

        // A pending show is dropped before the hide is queued, so a show that has not yet run
        // cannot reopen the dialog.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
    }

    /**
     * Sends navigations to an outside activity and reports each page's load time to the setting's
     * callback.
     */
    public class IWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation becomes an Intent with a fixed action and the URL as data, so links
            // open outside this view.
            Intent intent = new Intent(StringFog.decrypt(""), Uri.parse(url));
            Context context = view.getContext();
            if (context != null) {
                try {
                    startContextActivity(context, intent);
                } catch (Exception e) {
                    // Returning false when the activity cannot be started lets the WebView load
                    // the URL itself; in every other case, even a null context, true is returned
                    // and the view does not load it.
                    return false;
                }
            }
            return true;
        }

        private long mPageStartTime = 0;
        private String mPageStartUrl = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mPageStartTime = System.currentTimeMillis();
            mPageStartUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a finish whose URL equals the last started URL is reported, and clearing it
            // means a second finish for the same URL is not reported again.
            if (TextUtils.equals(url, mPageStartUrl)) {
                collectData(url);
                mPageStartUrl = null;
            }
            super.onPageFinished(view, url);
        }

        /**
         * The time is the finish time minus mPageStartTime, e.g. a start at 1000 ms and a finish
         * at 1450 ms reports 450 ms.
         */
        private void collectData(String url) {
            if (null == mExtendsWebComponentCallBack) {
                return;
            }
            long endTime = System.currentTimeMillis();

            if (null != mExtendsWebComponentCallBack) {
                long time = endTime - mPageStartTime;
                mExtendsWebComponentCallBack.onWebPageFinished(url, time);
            }
        }

        /**
         * A null intent is ignored; an exception from startActivity reaches the caller.
         */
        public static void startContextActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    }

    public class IWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 means the page has fully loaded, so the spinner is hidden then and not
            // at any earlier value.
            if (newProgress == 100) {
                hideProgress();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (DefaultConfig.sDebuggable) {
                Log.i(StringFog.decrypt(""), message + StringFog.decrypt("") + lineNumber + StringFog.decrypt("") + sourceID);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * Console lines are logged only in debug builds; returning true tells the WebView the
         * message was handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (DefaultConfig.sDebuggable) {
                Log.i(StringFog.decrypt(""), consoleMessage.message() + StringFog.decrypt("") + consoleMessage.lineNumber() + StringFog.decrypt("") + consoleMessage.sourceId());
            }
            super.onConsoleMessage(consoleMessage);
            return true;
        }
    }

    /**
     * Registration failures are swallowed, so a bad interface object or name cannot break
     * construction.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        try {
            super.addJavascriptInterface(object, name);
        } catch (Exception e) {
        }
    }

    /**
     * Object exposed to page scripts; its two methods forward to the listener and do nothing while
     * no listener is set.
     */
    public class JsCallBackHandler {
        private WebPageStatusListener mWebPageStatusListener = null;

        public void setWebPageStatusListener(WebPageStatusListener l) {
            mWebPageStatusListener = l;
        }

        @JavascriptInterface
        public void dismissMaskUntilModulesLoaded() {
            if (null != mWebPageStatusListener) {
                mWebPageStatusListener.dismissMaskUntilModulesLoaded();
            }
        }

        @JavascriptInterface
        public void onModulesLoaded() {
            if (null != mWebPageStatusListener) {
                mWebPageStatusListener.onModulesLoaded();
            }
        }
    }

    // js回调
    public interface WebPageStatusListener {
        void dismissMaskUntilModulesLoaded();

        void onModulesLoaded();
    }

    /**
     * The listener can be set or replaced at any time, since each script call reads it when it
     * arrives.
     */
    public void setWebPageStatusListener(WebPageStatusListener l) {
        mCallBackHandler.setWebPageStatusListener(l);
    }
}
