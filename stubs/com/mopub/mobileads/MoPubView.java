// Stand-in for MoPub's banner view (com.mopub.mobileads.MoPubView); the ad network is not rebuilt: a plain view with
// no resource loaded and no ad response.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.network.AdResponse;

import java.util.ArrayList;
import java.util.List;

public class MoPubView extends FrameLayout {
    private final List<String> loadResources = new ArrayList<>();

    public MoPubView(Context context) {
        super(context);
    }

    public List<String> getLoadResources() {
        return loadResources;
    }

    /** No ad is ever loaded here, so there is no response. */
    public AdResponse getAdResponse() {
        return null;
    }
}
