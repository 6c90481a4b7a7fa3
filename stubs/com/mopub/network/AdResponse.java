// Stand-in for MoPub's ad response (com.mopub.network.AdResponse); the ad network is not rebuilt.
package com.mopub.network;

public class AdResponse {
    private final String adUnitId;
    private final String adType;
    private final String networkType;
    private final String stringBody;

    /**
     * Public constructor here; MoPub's own AdResponse is built only through AdResponse.Builder.
     */
    public AdResponse(String adUnitId, String adType, String networkType, String stringBody) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.networkType = networkType;
        this.stringBody = stringBody;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getStringBody() {
        return stringBody;
    }
}
