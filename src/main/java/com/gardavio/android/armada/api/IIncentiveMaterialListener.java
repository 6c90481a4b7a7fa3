/*
 * Callbacks of a rewarded material: reward amount and type, and dismissal.
 */
package com.gardavio.android.armada.api;

public interface IIncentiveMaterialListener {
    void onRewarded(float rewardAmount, String rewardType);

    void onDismissed();
}
