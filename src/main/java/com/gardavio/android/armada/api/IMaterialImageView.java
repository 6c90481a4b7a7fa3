/*
 * Loads a material image into an ImageView. It can stop loading, hand back the bitmap and round
 * its corners.
 */
package com.gardavio.android.armada.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image view that loads a material's image.
 */
public interface IMaterialImageView {
    ImageView getView();

    void setImageBitmapChangeListener(ImageBitmapChangeListener listener);

    void stopLoading();

    Bitmap getImageBitmap();

    void setCorners(float radius);

    /**
     * The four flags pick which corners the radius rounds, clockwise from left top.
     */
    void setCorners(float radius, boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom);
}
