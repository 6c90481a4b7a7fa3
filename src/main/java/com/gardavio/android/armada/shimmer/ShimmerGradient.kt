/*
 * Holds the shimmer state for one view and builds a diagonal three-stop LinearGradient on a Paint
 * shared with that view. The view calls initialize() on size changes and updateShaderMatrix()
 * before each draw. Setting gradientX invalidates the view so that the next draw shifts the
 * shader.
 */
package com.gardavio.android.armada.shimmer

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.View

class ShimmerGradient(private val view: View, private val paint: Paint) {
    var gradientX: Float = 0F
        set(value) {
            field = value
            view.invalidate()
        }

    private val matrix = Matrix()
    private var gradient: LinearGradient? = null
    private var shimmering: Boolean = false
    private var initialized: Boolean = false
    private var callback: LayoutCallback? = null

    fun setShimmering(value: Boolean) {
        shimmering = value
    }

    fun isShimmering(): Boolean {
        return shimmering
    }

    private fun setInitialized(value: Boolean) {
        initialized = value
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun setCallback(value: LayoutCallback) {
        callback = value
    }

    private fun buildGradient() {
        // The gradient runs from (-h, 0) to (0, h), a 45-degree band one view-height wide. With
        // CLAMP, areas beyond either end take BASE_COLOR.
        gradient = LinearGradient(
            -view.height.toFloat(), 0F,
            0F, view.height.toFloat(),
            intArrayOf(
                BASE_COLOR,
                HIGHLIGHT_COLOR,
                BASE_COLOR
            ),
            floatArrayOf(0F, 0.5F, 1F),
            Shader.TileMode.CLAMP
        )
        paint.shader = gradient
    }

    interface LayoutCallback {
        fun onLayout(view: View)
    }

    fun initialize() {
        buildGradient()
        // The gradient is rebuilt on every call, but the callback fires only the first time. A
        // callback set after initialization is never invoked, which is why ShimmerAnimator checks
        // isInitialized first.
        if (!initialized) {
            setInitialized(true)
            callback?.onLayout(view)
        }
    }

    /**
     * When shimmering is off the shader is removed, so the view's draw paints no gradient.
     */
    fun updateShaderMatrix() {
        if (shimmering) {
            if (paint.shader == null) {
                paint.shader = gradient
            }
            // The translation is twice gradientX. For a width of 200, animating gradientX from 0
            // to 200 moves the band 400 px.
            matrix.setTranslate(2 * gradientX, 0F)
            gradient?.setLocalMatrix(matrix)
        } else
            paint.shader = null
    }

    companion object {
        private var HIGHLIGHT_COLOR = 0x88FFFFFF.toInt()
        private var BASE_COLOR = 0x11FFFFFF
    }
}
