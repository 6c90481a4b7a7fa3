package com.gardavio.android.armada.impl;

import com.android.cms.ads.MobAds;
import com.yz.fortune.runner.StringFog;

public final class CmsUrlOptions implements MobAds.Options {
    CmsUrlOptions(String cdnBaseUrl, String apiBaseUrl) {
        this.cdnBaseUrl = cdnBaseUrl;
        this.apiBaseUrl = apiBaseUrl;
    }

    @Override
    public String getCdnBaseUrl() {
        return cdnBaseUrl + StringFog.decrypt("TAcC");
    }

    @Override
    public String getApiBaseUrl() {
        return apiBaseUrl + StringFog.decrypt("TAcC");
    }

        final String cdnBaseUrl;
        final String apiBaseUrl;
}
