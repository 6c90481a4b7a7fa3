// Stand-in for the maker's tracer configuration (com.biggroup.tracker.tracer.ITraceConfig), which no registry serves:
// the host side that stores the tracer's events and gives it the session id and the time.
package com.biggroup.tracker.tracer;

import java.util.Map;

public interface ITraceConfig {
    void onRecord(String pageName, String eventName, Map<String, String> map);

    String getSessionID();

    long getTimeStamp();
}
