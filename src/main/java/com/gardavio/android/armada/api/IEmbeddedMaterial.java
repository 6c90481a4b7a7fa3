package com.gardavio.android.armada.api;

import android.widget.ImageView;

/**
 * A material that the host lays out in its own views.
 */
public interface IEmbeddedMaterial extends IMaterial {
    String getTitle();

    String getDescription();

    String getActionTitle();

    boolean hasIcon();

    void loadIcon(ImageView view);

    /** Tells the material that the host has shown it. */
    void onShown();
}
