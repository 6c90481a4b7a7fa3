// Stand-in for a material of the maker's CMS ad SDK (com.android.cms.ads.loader.Material), which no registry
// serves and which is not rebuilt: the resource URLs and extra values of one ad.
package com.android.cms.ads.loader;

import java.util.List;
import java.util.Map;

public class Material {
    private final List<String> urls;
    private final Map<String, Object> bundle;

    public Material(List<String> urls, Map<String, Object> bundle) {
        this.urls = urls;
        this.bundle = bundle;
    }

    public List<String> getUrls() {
        return urls;
    }

    public Map<String, Object> getBundle() {
        return bundle;
    }
}
