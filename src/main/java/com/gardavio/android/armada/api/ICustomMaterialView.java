package com.gardavio.android.armada.api;

import android.view.View;
import android.widget.ImageView;

/**
 * The host's own layout for an embedded material, with the views that armada binds.
 */
public interface ICustomMaterialView {
    View getRootView();

    View getTitleView();

    View getIconView();

    View getBannerView();

    View getDescriptionView();

    View getCTAView();

    /** Null when the layout has no place for the choice icon. */
    View getAdChoiceView();

    View getAdTagView();

    ImageView getOptOutView();

    ImageView getFlurryBrandLogo();
}
