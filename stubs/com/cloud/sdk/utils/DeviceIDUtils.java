// Stand-in for the maker's device id helper (com.cloud.sdk.utils.DeviceIDUtils), which no registry serves.
// The identifier is the device's ANDROID_ID, or else a random id kept in the app's preferences.
package com.cloud.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIDUtils {
    private static final String PREFS = "device_id";
    private static final String KEY_ID = "id";

    private DeviceIDUtils() {
    }

    public static synchronized String getIdentifier(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
