package com.gardavio.android.armada.shimmer

/**
 * A view whose shimmer gradient ShimmerAnimator moves across it, through the gradientX property.
 */
interface Shimmerable {
    fun getGradientX(): Float

    fun setGradientX(x: Float)

    fun isShimmering(): Boolean

    fun setShimmering(shimmering: Boolean)

    fun isInitialized(): Boolean

    fun setAnimationSetupCallback(callback: ShimmerGradient.LayoutCallback)
}
