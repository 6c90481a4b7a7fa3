// Stand-in for the maker's data-point uploader (com.cloud.us.core.DPRecorder), which no registry serves.
// It uploads nothing: each record is written to the log under the tag "DPRecorder".
package com.cloud.us.core;

import android.util.Log;

import java.util.Map;

public final class DPRecorder {
    private DPRecorder() {
    }

    public static void record(String type, String name, Map<String, ?> map) {
        Log.i("DPRecorder", type + "|" + name + "|" + map);
    }

    /** Uploads what was recorded; with no server here it writes the flush to the log. */
    public static void send() {
        Log.i("DPRecorder", "send");
    }

    public static long getReasonableTime() {
        return System.currentTimeMillis();
    }
}
