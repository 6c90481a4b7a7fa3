// Stand-in for the maker's counter data-point library (com.gardavio.android.counter_dp), which no registry serves.
// It counts nothing itself: each counter event goes to the ICounterDPAssist given to init.
package com.gardavio.android.counter_dp;

import com.gardavio.android.counter_dp.api.ICounterDPAssist;

import java.util.HashMap;
import java.util.Map;

public final class CounterDP {
    private static ICounterDPAssist sAssist;

    private CounterDP() {
    }

    public static void init(ICounterDPAssist assist) {
        sAssist = assist;
    }

    public static void record(String event, Map<String, Object> properties) {
        if (sAssist != null) {
            sAssist.recordDP(event, new HashMap<>(properties));
        }
    }
}
