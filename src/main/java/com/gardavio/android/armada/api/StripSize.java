package com.gardavio.android.armada.api;

/**
 * The size of a strip (banner), in dp.
 */
public final class StripSize {
    public final int width;
    public final int height;

    public StripSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
