// Stand-in for the maker's privacy policy component (com.policy.components.info.PrivacyPolicyHelper), which no registry serves.
// It reads whether the user lets the app collect usage data from the app's preferences (allowed until refused there).
package com.policy.components.info;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrivacyPolicyHelper {
    private static final String PREFS = "privacy_policy";
    private static final String KEY_DP_COLLECT = "dp_collect_enabled";
    private static PrivacyPolicyHelper sInst;

    private final SharedPreferences prefs;

    private PrivacyPolicyHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PrivacyPolicyHelper getInst(Context context) {
        if (sInst == null) {
            sInst = new PrivacyPolicyHelper(context);
        }
        return sInst;
    }

    public boolean isDPCollectEnabled() {
        return prefs.getBoolean(KEY_DP_COLLECT, true);
    }
}
