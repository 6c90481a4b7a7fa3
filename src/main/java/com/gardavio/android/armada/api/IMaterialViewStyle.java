/*
 * Supplies the text colours, elevation and drawables for a material view's title, description,
 * call to action, tag, icon and background. It also says whether the shimmer is shown.
 */
package com.gardavio.android.armada.api;

import android.graphics.drawable.Drawable;

/**
 * The colours and backgrounds of a material view's template.
 */
public interface IMaterialViewStyle {
    int getCTAElevation();

    Drawable getTitleBackground();

    int getDescriptionTextColor();

    Drawable getCTABackground();

    boolean shimmerEnabled();

    Drawable getTagBackground();

    Drawable getIconBackground();

    Drawable getBackground();

    int getTitleTextColor();

    int getCTATextColor();

    int getTagTextColor();
}
