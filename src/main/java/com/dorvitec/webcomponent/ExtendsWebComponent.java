package com.dorvitec.webcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.safedk.android.utils.Logger;
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper;
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity;
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack;
import com.yz.fortune.runner.StringFog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ExtendsWebComponent {
    private ArrayList<OnTokenUpdatedListener> mTokenUpdateListeners = new ArrayList();
    private static volatile ExtendsWebComponent singleton = null;
    private CustomTabsIntent mCustomTabsIntent;
    private Uri mUri;
    public static final String INTENT_ACTION_NEED_TOKEN = StringFog.decrypt("");
    private IWebViewSetting mWebviewSetting;

    private ExtendsWebComponent() {
    }

    public static ExtendsWebComponent getInst() {
        if (singleton == null) {
            synchronized (ExtendsWebComponent.class) {
                if (singleton == null) {
                    singleton = new ExtendsWebComponent();
                }
            }
        }

        return singleton;
    }

    public String open(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabActivityHelper.CustomTabFallback customTabFallback, ExtendsWebComponent.IWebViewSetting iWebviewSettings) {
        this.mWebviewSetting = iWebviewSettings;
        this.mUri = this.buildUri(context, uri);
        String result;
        if (customTabsIntent == null && customTabFallback == null) {
            result = this.open(context, this.mUri.toString(), iWebviewSettings);
        } else {
            this.mCustomTabsIntent = customTabsIntent;
            result = CustomTabActivityHelper.openCustomTab(context, customTabsIntent, this.mUri, customTabFallback, iWebviewSettings);
        }

        return result;
    }

    private Bundle buildBundle(ExtendsWebComponent.IWebViewSetting iWebviewSetting) {
        if (iWebviewSetting != null) {
            Bundle bundle = new Bundle();
            if (iWebviewSetting != null) {
                bundle.putString(StringFog.decrypt(""), iWebviewSetting.getWebTitle());
                bundle.putString(StringFog.decrypt(""), Uri.decode(this.mUri.toString()));
                bundle.putBoolean(StringFog.decrypt(""), iWebviewSetting.requestToken());
            }

            return bundle;
        } else {
            return null;
        }
    }

    private Uri buildUri(Context context, Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        Uri decodeUri = this.decodeUri(uri);
        builder.scheme(decodeUri.getScheme()).path(decodeUri.getPath()).encodedQuery(decodeUri.getEncodedQuery()).authority(decodeUri.getAuthority());
        if (decodeUri.getQueryParameter(StringFog.decrypt("")) == null) {
            builder.appendQueryParameter(StringFog.decrypt(""), context.getPackageName());
        }

        if (decodeUri.getQueryParameter(StringFog.decrypt("")) == null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                builder.appendQueryParameter(StringFog.decrypt(""), String.valueOf(versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return this.decodeUri(builder.build());
    }

    private Uri decodeUri(Uri uri) {
        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return uri;
        }

        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            builder.appendQueryParameter(Uri.decode(nameValue[0]), nameValue.length > 1 ? Uri.decode(nameValue[1]) : "");
        }
        return builder.build();
    }

    public String open(Context context, String url, ExtendsWebComponent.IWebViewSetting iWebviewSetting) {
        this.mWebviewSetting = iWebviewSetting;
        this.mUri = this.buildUri(context, Uri.parse(url));
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle bundle = this.buildBundle(iWebviewSetting);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        intent.setClass(context, DefaultWebviewActivity.class);
        intent.putExtra(StringFog.decrypt(""), url);
        startContextActivity(context, intent);

        return StringFog.decrypt("");
    }

    public ExtendsWebComponent.IWebViewSetting getWebviewSetting() {
        return this.mWebviewSetting;
    }

    public void setDebuggable(boolean debuggable) {
        DefaultConfig.sDebuggable = debuggable;
    }

    public void registOnTokenUpdateListeners(ExtendsWebComponent.OnTokenUpdatedListener listener) {
        if (!this.mTokenUpdateListeners.contains(listener)) {
            this.mTokenUpdateListeners.add(listener);
        }

    }

    public void unRegistOnTokenUpdateListeners(ExtendsWebComponent.OnTokenUpdatedListener listener) {
        if (this.mTokenUpdateListeners.contains(listener)) {
            this.mTokenUpdateListeners.remove(listener);
        }

    }

    public void onTokenUpdated(String token) {
        if (this.mTokenUpdateListeners != null && this.mTokenUpdateListeners.size() > 0) {
            Iterator iterator = this.mTokenUpdateListeners.iterator();

            while (iterator.hasNext()) {
                ExtendsWebComponent.OnTokenUpdatedListener listener = (ExtendsWebComponent.OnTokenUpdatedListener) iterator.next();
                listener.onTokenUpdated(token);
            }
        }

    }

    public CustomTabsIntent getCustomTabsIntent() {
        return this.mCustomTabsIntent;
    }

    public Uri getUri() {
        return this.mUri;
    }

    public static void startContextActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public interface OnTokenUpdatedListener {
        void onTokenUpdated(String token);
    }

    public interface IWebViewSetting {
        ExtendsWebComponentCallBack getCallback();

        String getToken();

        String getWebTitle();

        Map<String, Object> getJsInterfacesMap();

        boolean requestToken();

        String getUrl();
    }
}
