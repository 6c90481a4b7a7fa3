// Stand-in for the maker's permission usage library (com.zgg.check.permission.usage), which no registry serves.
// At init it records, through the host's Recorder, each permission the app asks for and whether it is granted.
package com.zgg.check.permission.usage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public final class PermissionUsage {
    public static final String EVENT = "permission_usage";

    private PermissionUsage() {
    }

    public static void init(Context context, Recorder recorder) {
        Map<String, Object> params = new HashMap<>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    params.put(permission, context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        recorder.record(EVENT, params);
    }
}
