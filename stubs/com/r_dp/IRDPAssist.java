// Stand-in for the maker's R data-point library (com.r_dp), which no registry serves: the sink it reports to.
package com.r_dp;

import java.util.Map;

public interface IRDPAssist {
    void recordForRDP(String event, Map<String, Object> data);
}
