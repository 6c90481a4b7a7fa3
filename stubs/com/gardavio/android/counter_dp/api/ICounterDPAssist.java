// Stand-in for the maker's counter data-point library (com.gardavio.android.counter_dp), which no registry serves:
// the sink it reports to.
package com.gardavio.android.counter_dp.api;

import java.util.Map;

public interface ICounterDPAssist {
    void recordDP(String event, Map<String, Object> properties);
}
