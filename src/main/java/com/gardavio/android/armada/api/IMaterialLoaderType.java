package com.gardavio.android.armada.api;

import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.LoadImpl;

/**
 * One kind of material of a platform, and the maker of its loads.
 * The source type picks the loader: 1 embedded, 2 popup, 3 strip, 4 incentive, 5 notification.
 */
public interface IMaterialLoaderType {
    String getTypeName();

    boolean canWork();

    boolean needPlacement();

    int getSourceType();

    IPlatform getPlatform();

    LoadImpl createLoadImpl(int space, String placement, StripSize size);
}
