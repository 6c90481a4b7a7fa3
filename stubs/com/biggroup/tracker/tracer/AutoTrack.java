// Stand-in for the maker's automatic event tracker (com.biggroup.tracker.tracer.AutoTrack), which no registry serves:
// hands notification, popup and ad events to the Tracer (dropped until the Tracer is initialised).
package com.biggroup.tracker.tracer;

import java.util.HashMap;
import java.util.Map;

public final class AutoTrack {
    private AutoTrack() {
    }

    public static void onPushNotificationClick(String data) {
        Map<String, String> map = new HashMap<>();
        map.put("data", data);
        Tracer.getInstance().record("notification", "push_click", map);
    }

    public static void onNormalNotificationClick(String sessionID, String pageId, boolean mainData) {
        Map<String, String> map = new HashMap<>();
        map.put("notification_session", sessionID);
        map.put("page_id", pageId);
        map.put("main_data", String.valueOf(mainData));
        Tracer.getInstance().record("notification", "normal_click", map);
    }

    public static void onOuterPopupClick(String pageId, String dp) {
        Map<String, String> map = new HashMap<>();
        map.put("page_id", pageId);
        map.put("dp", dp);
        Tracer.getInstance().record("popup", "outer_click", map);
    }

    public static void onADEvent(String event, String adId, String adSource, String offerId) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_id", adId);
        map.put("ad_source", adSource);
        map.put("offer_id", offerId);
        Tracer.getInstance().record("ad", event, map);
    }
}
