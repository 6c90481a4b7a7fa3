// Stand-in for the maker's CMS ad SDK entry (com.android.cms.ads.MobAds), which no registry serves and which is
// not rebuilt: it holds only the Options type that armada implements.
package com.android.cms.ads;

public final class MobAds {
    private MobAds() {
    }

    /** The base URLs the CMS ad SDK would load from. */
    public interface Options {
        String getCdnBaseUrl();

        String getApiBaseUrl();
    }
}
