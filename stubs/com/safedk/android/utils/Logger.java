// Stand-in for SafeDK's instrumentation logger (com.safedk.android.utils.Logger), which no registry serves: it writes to logcat.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
