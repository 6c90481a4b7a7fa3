package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * Reads the host's platform configuration (a JSON array), or null when it has none.
 */
public interface IConfigAssist {
    String readConfig(Context context);
}
