package com.gardavio.android.armada.api;

/**
 * Told when the switch update brings the install referrer.
 */
public interface ISwitchReferrerListener {
    void onReferrerUpdated(String referrer, String refer);
}
