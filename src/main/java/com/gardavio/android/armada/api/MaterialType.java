package com.gardavio.android.armada.api;

/**
 * Material types whose popups run in the platform's own activities.
 */
public final class MaterialType {
    public static final int TYPE_ADMOB_POPUP = 1;
    public static final int TYPE_ADMOB_REWARDED = 2;
    public static final int TYPE_FACEBOOK_POPUP = 3;
    public static final int TYPE_CMS_INTERSTITIAL = 4;

    private MaterialType() {
    }
}
