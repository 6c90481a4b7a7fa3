/*
 * Rewarded material: its listener hears of reward and dismissal, and show needs a Context.
 */
package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * A rewarded material.
 */
public interface IIncentiveMaterial extends IMaterial {
    void setIncentiveMaterialListener(IIncentiveMaterialListener listener);

    void show(Context context);
}
