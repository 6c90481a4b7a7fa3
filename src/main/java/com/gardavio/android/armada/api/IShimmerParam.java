package com.gardavio.android.armada.api;

/**
 * The shimmer settings of a material view.
 */
public interface IShimmerParam {
}
