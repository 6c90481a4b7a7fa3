// Stand-in for AndroidX appcompat's AlertDialog (served only as an AAR): its Builder is android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

public final class AlertDialog {
    private AlertDialog() {
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
