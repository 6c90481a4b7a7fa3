// Stand-in for the maker's performance monitor (com.space.common.performance.MonitorCompat), which no registry serves.
// It measures how long an activity takes from its creation to being shown, and how long each stay in the foreground lasts,
// and records both through the IMonitorConfig it was given.
package com.space.common.performance;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class MonitorCompat {
    public static final String EVENT_ACTIVITY_SHOW = "monitor_activity_show";
    public static final String EVENT_FOREGROUND = "monitor_foreground";
    public static final String KEY_PAGE = "page";
    public static final String KEY_DURATION = "duration";

    private static final MonitorCompat INSTANCE = new MonitorCompat();

    private IMonitorConfig config;
    private String createdActivity;
    private long createdTime;
    private long foregroundTime;

    public static MonitorCompat get() {
        return INSTANCE;
    }

    public synchronized void init(Context context, IMonitorConfig monitorConfig) {
        config = monitorConfig;
    }

    public synchronized void onActivityCreated(Activity activity) {
        createdActivity = activity.getClass().getSimpleName();
        createdTime = SystemClock.elapsedRealtime();
    }

    public synchronized void enterForeground() {
        long now = SystemClock.elapsedRealtime();
        foregroundTime = now;
        if (createdActivity != null) {
            Map<String, Object> params = new HashMap<>();
            params.put(KEY_PAGE, createdActivity);
            params.put(KEY_DURATION, now - createdTime);
            createdActivity = null;
            record(EVENT_ACTIVITY_SHOW, params);
        }
    }

    public synchronized void enterBackground() {
        if (foregroundTime == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_DURATION, SystemClock.elapsedRealtime() - foregroundTime);
        foregroundTime = 0;
        record(EVENT_FOREGROUND, params);
    }

    private void record(String event, Map<String, Object> params) {
        if (config != null) {
            config.recordUsage(event, params);
        }
    }
}
