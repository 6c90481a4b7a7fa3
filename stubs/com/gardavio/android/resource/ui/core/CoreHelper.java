// Stand-in for the maker's remote resource library (com.gardavio.android.resource), which no registry serves and
// whose server can't be had here: it has no published resource, so every key is unknown (null).
package com.gardavio.android.resource.ui.core;

public final class CoreHelper {
    private CoreHelper() {
    }

    /** The resource published under the key, or null. */
    public static String get(String key) {
        return null;
    }
}
