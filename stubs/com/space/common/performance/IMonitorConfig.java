// Stand-in for the maker's performance monitor config type (com.space.common.performance.IMonitorConfig), which no registry serves.
package com.space.common.performance;

import java.util.List;
import java.util.Map;

public interface IMonitorConfig {
    /** Names (packages or classes) whose methods the monitor watches. */
    List<String> getMonitorMethodList();

    void recordUsage(String eventName, Map<?, ?> params);
}
