// Stand-in for the maker's R data-point library (com.r_dp), which no registry serves.
// It hands each ad-space event, with the space id under "space", to the IRDPAssist given to init.
package com.r_dp;

import java.util.HashMap;
import java.util.Map;

public final class RDPHelper {
    private static RDPHelper sInstance;

    private final IRDPAssist mAssist;

    private RDPHelper(IRDPAssist assist) {
        mAssist = assist;
    }

    public static void init(IRDPAssist assist) {
        sInstance = new RDPHelper(assist);
    }

    public static RDPHelper getInstance() {
        return sInstance;
    }

    private void record(String event, int space, Map<String, Object> data) {
        Map<String, Object> map = data == null ? new HashMap<>() : new HashMap<>(data);
        map.put("space", space);
        mAssist.recordForRDP(event, map);
    }

    public void recordAdFeaturePV(int space) {
        record("ad_feature_pv", space, null);
    }

    public void recordAdFeaturePV(int space, HashMap<String, Object> data) {
        record("ad_feature_pv", space, data);
    }

    public void recordAdShouldShow(int space) {
        record("ad_should_show", space, null);
    }

    public void recordAdShouldShow(int space, HashMap<String, Object> data) {
        record("ad_should_show", space, data);
    }

    public void recordAdShouldShowUnique(int space) {
        record("ad_should_show_unique", space, null);
    }

    public void recordAdShouldShowUnique(int space, HashMap<String, Object> data) {
        record("ad_should_show_unique", space, data);
    }

    public void recordAdShown(int space) {
        record("ad_shown", space, null);
    }

    public void recordAdShown(int space, HashMap<String, Object> data) {
        record("ad_shown", space, data);
    }

    public void recordAdShownUnique(int space) {
        record("ad_shown_unique", space, null);
    }

    public void recordAdShownUnique(int space, HashMap<String, Object> data) {
        record("ad_shown_unique", space, data);
    }

    public void recordAdLoadFail(int space) {
        record("ad_load_fail", space, null);
    }

    public void recordAdLoadFail(int space, HashMap<String, Object> data) {
        record("ad_load_fail", space, data);
    }

    public void recordAdClick(int space) {
        record("ad_click", space, null);
    }

    public void recordAdClick(int space, HashMap<String, Object> data) {
        record("ad_click", space, data);
    }

    public void recordAdClose(int space) {
        record("ad_close", space, null);
    }

    public void recordAdClose(int space, HashMap<String, Object> data) {
        record("ad_close", space, data);
    }
}
