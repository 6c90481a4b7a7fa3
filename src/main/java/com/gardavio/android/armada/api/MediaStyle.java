package com.gardavio.android.armada.api;

/**
 * How a media view shows its material.
 */
public final class MediaStyle {
    public static final int MEDIA_STYLE_ORIGINAL = 0;

    private MediaStyle() {
    }
}
