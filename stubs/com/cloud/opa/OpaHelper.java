// Stand-in for the maker's OPA push client (com.cloud.opa.OpaHelper), which no registry serves. No OPA server is reached and it
// shows nothing: the data and tokens handed to it are written to the log under the tag "OPA". Its notifications would open the
// app with the extra EXTRA_OPA_MESSAGE; processIntent takes such an intent.
package com.cloud.opa;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nip.e.BindType;
import com.nip.e.Channel;

public final class OpaHelper {
    private static final String EXTRA_OPA_MESSAGE = "opa_message";
    private static final String TAG = "OPA";

    private OpaHelper() {
    }

    public static void processThirdPartyData(String data) {
        Log.i(TAG, "data " + data);
    }

    public static void bindToken(Channel channel, String token, String userId, BindType type) {
        Log.i(TAG, "bind " + channel + " " + type + " " + token);
    }

    public static boolean processIntent(Context context, Intent intent) {
        String message = intent == null ? null : intent.getStringExtra(EXTRA_OPA_MESSAGE);
        if (message == null) {
            return false;
        }
        Log.i(TAG, "click " + message);
        return true;
    }

    public static void processFCMMixData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Log.i(TAG, "fcm data " + intent.getExtras());
        }
    }
}
