// Stand-in for the Play Install Referrer client (com.android.installreferrer, served only as an AAR). No Play Store answers here:
// the connection finishes on the main thread with OK and the referrer that setInstallReferrer gave (what the store would hold),
// or with SERVICE_UNAVAILABLE when none was given.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static ReferrerDetails sDetails;

    private InstallReferrerClient() {
    }

    public static void setInstallReferrer(String referrer, long clickSeconds, long installBeginSeconds) {
        sDetails = referrer == null ? null : new ReferrerDetails(referrer, clickSeconds, installBeginSeconds);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        final int code = sDetails == null ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(code));
    }

    public ReferrerDetails getInstallReferrer() {
        return sDetails;
    }

    public void endConnection() {
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }
}
