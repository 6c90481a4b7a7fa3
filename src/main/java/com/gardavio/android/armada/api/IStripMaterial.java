package com.gardavio.android.armada.api;

import android.view.ViewGroup;

/**
 * A banner that puts itself into a container and refreshes.
 */
public interface IStripMaterial extends IMaterial {
    void addStrip(ViewGroup container);

    void resume();

    void pause();

    void setRefreshListener(StripRefreshListener listener);

    boolean isRefreshSuccess();

    String getPlacementId();

    void setPlacementId(String id);

    int getMaterialIndex();
}
