package com.gardavio.android.armada.api;

/**
 * Listens to the bitmap of an IMaterialImageView.
 */
public interface ImageBitmapChangeListener {
}
