package com.gardavio.android.armada.api;

import android.view.View;

/**
 * The media (banner image or video) of an embedded material.
 */
public interface IMaterialMediaView {
    View getView();

    View getAdChoiceView();

    void setCorners(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft);

    void setEmbeddedMaterial(IEmbeddedMaterial material);

    void recycle();

    /** One of the MediaStyle constants. */
    void setMediaStyle(int mediaStyle);

    void setFitType(int type);
}
