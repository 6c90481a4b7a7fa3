package com.dorvitec.webcomponent.customtabhelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;

public class CustomTabActivityHelper {

    /**
     * Opens the uri in a custom tab; where no app can show it, in the fallback, else in the default web view.
     *
     * @return the target used, one of DefaultConfig.OPEN_TARGET_*
     */
    public static String openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback, ExtendsWebComponent.IWebViewSetting iWebViewSetting) {
        if (customTabsIntent != null) {
            if (!(context instanceof Activity)) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                customTabsIntent.launchUrl(context, uri);
                return DefaultConfig.OPEN_TARGET_CUSTOM_TABS;
            } catch (ActivityNotFoundException e) {
                // no browser installed: go on to the fallback
            }
        }

        if (fallback != null) {
            fallback.openUri(context, uri);
            return DefaultConfig.OPEN_TARGET_FALLBACK;
        }

        ExtendsWebComponent.getInst().open(context, uri.toString(), iWebViewSetting);
        return DefaultConfig.OPEN_TARGET_TWEBVIEW;
    }

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }
}
