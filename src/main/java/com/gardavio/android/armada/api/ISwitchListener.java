package com.gardavio.android.armada.api;

/**
 * Told when the remote switch of a space turns on or off.
 */
public interface ISwitchListener {
    void onSwitchChanged(boolean on);
}
