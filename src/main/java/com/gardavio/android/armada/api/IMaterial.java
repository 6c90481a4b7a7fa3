package com.gardavio.android.armada.api;

/**
 * A material (an ad) of a space, ready to be shown.
 */
public interface IMaterial {
    int getMaterialSpace();

    /** One of the MaterialType constants, or the platform's own type. */
    int getMaterialType();

    void setOnMaterialClickListener(OnMaterialClickListener listener);

    void setOnMaterialCloseListener(OnMaterialCloseListener listener);

    void destroy();
}
