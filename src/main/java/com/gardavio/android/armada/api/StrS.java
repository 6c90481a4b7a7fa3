package com.gardavio.android.armada.api;

/**
 * The size of a strip (banner), in dp.
 */
public final class StrS {
    public final int width;
    public final int height;

    public StrS(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
