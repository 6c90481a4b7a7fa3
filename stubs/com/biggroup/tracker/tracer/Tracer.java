// Stand-in for the maker's page tracer (com.biggroup.tracker.tracer.Tracer), which no registry serves. Once initialised it
// hands each event (foreground, background, clicks) to its ITraceConfig with the session id and time; with the debug view on,
// events are also written to the log under the tag "Tracer".
package com.biggroup.tracker.tracer;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracer {
    private static final Tracer INSTANCE = new Tracer();
    private ITraceConfig config;
    private TraceManager traceManager;
    private long backgroundTimeLimitMillis = Long.MAX_VALUE;
    private boolean showDebugView;

    private Tracer() {
    }

    public static void init(Application application, boolean debug, ITraceConfig config) {
        INSTANCE.config = config;
        INSTANCE.showDebugView = debug;
        INSTANCE.traceManager = new TraceManager(INSTANCE);
    }

    public static Tracer getInstance() {
        return INSTANCE;
    }

    public TraceManager getTraceManager() {
        return traceManager;
    }

    public void setAppBackgroudTimeLimitInMillis(long millis) {
        backgroundTimeLimitMillis = millis;
    }

    long getBackgroundTimeLimitMillis() {
        return backgroundTimeLimitMillis;
    }

    public void setShowDebugView(boolean show) {
        showDebugView = show;
    }

    void record(String pageName, String eventName, Map<String, String> values) {
        ITraceConfig c = config;
        if (c == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(values);
        map.put("session_id", c.getSessionID());
        map.put("time", String.valueOf(c.getTimeStamp()));
        if (showDebugView) {
            Log.d("Tracer", pageName + " " + eventName + " " + map);
        }
        c.onRecord(pageName, eventName, map);
    }
}
