package com.gardavio.android.armada.impl;

import com.android.cms.ads.MobAds;
import com.yz.fortune.runner.StringFog;

public final class CmsUrlOptions implements MobAds.Options {
    CmsUrlOptions(String cdnBaseUrl, String apiBaseUrl) {
        val$cdnBaseUrl = cdnBaseUrl;
        val$apiBaseUrl = apiBaseUrl;
    }

    @Override
    public String getCdnBaseUrl() {
        return val$cdnBaseUrl + StringFog.decrypt("TAcC");
    }

    @Override
    public String getApiBaseUrl() {
        return val$apiBaseUrl + StringFog.decrypt("TAcC");
    }

        final String val$cdnBaseUrl;
        final String val$apiBaseUrl;
}
