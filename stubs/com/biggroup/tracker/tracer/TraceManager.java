// Stand-in for the maker's tracer session keeper (com.biggroup.tracker.tracer), which no registry serves: records the app going to the
// foreground and to the background; a return after more than the background time limit is recorded as a new visit.
package com.biggroup.tracker.tracer;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class TraceManager {
    private final Tracer tracer;
    private long backgroundSince;

    TraceManager(Tracer tracer) {
        this.tracer = tracer;
    }

    public void onAppFront(WeakReference<Activity> activity) {
        Map<String, String> map = new HashMap<>();
        long now = System.currentTimeMillis();
        map.put("new_visit", String.valueOf(backgroundSince == 0 || now - backgroundSince > tracer.getBackgroundTimeLimitMillis()));
        backgroundSince = 0;
        tracer.record(pageName(activity), "app_front", map);
    }

    public void onAppBackground(WeakReference<Activity> activity) {
        backgroundSince = System.currentTimeMillis();
        tracer.record(pageName(activity), "app_background", new HashMap<>());
    }

    private static String pageName(WeakReference<Activity> activity) {
        Activity a = activity == null ? null : activity.get();
        return a == null ? "" : a.getClass().getSimpleName();
    }
}
