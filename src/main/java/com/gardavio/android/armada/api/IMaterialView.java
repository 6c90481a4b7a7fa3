package com.gardavio.android.armada.api;

import android.view.View;

/**
 * A view that armada makes and fills with an embedded material.
 */
public interface IMaterialView {
    View getView();

    /** Fills the view; false when the material can't be shown. */
    boolean setMaterial(IEmbeddedMaterial material, String flowFrom);

    void setShimmerParam(IShimmerParam shimmerParam);

    void setMaterialViewStyle(IMaterialViewStyle style);

    void setRootViewCached(boolean cache);
}
