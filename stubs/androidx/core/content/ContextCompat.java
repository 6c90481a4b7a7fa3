// Stand-in for AndroidX core's ContextCompat (served only as an AAR): hands on to android.content.Context.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
