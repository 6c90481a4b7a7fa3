/*
 * Draws a rounded-rectangle shimmer over the view's normal content. All Shimmerable state is
 * delegated to a ShimmerGradient that shares this view's Paint. Each size change rebuilds the
 * gradient and may fire the pending setup callback. Each draw first shifts the shader by
 * gradientX, then paints the overlay, but only while shimmering is on.
 */
package com.gardavio.android.armada.shimmer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.gardavio.android.armada.R

class ArmadaGleamView : View, Shimmerable {

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun getGradientX(): Float {
        return gradientHelper.gradientX
    }

    override fun setGradientX(x: Float) {
        gradientHelper.gradientX = x
    }

    override fun isShimmering(): Boolean {
        return gradientHelper.isShimmering()
    }

    override fun setShimmering(shimmering: Boolean) {
        gradientHelper.setShimmering(shimmering)
    }

    override fun isInitialized(): Boolean {
        return gradientHelper.isInitialized()
    }

    override fun setAnimationSetupCallback(callback: ShimmerGradient.LayoutCallback) {
        gradientHelper.setCallback(callback)
    }

    /**
     * The gradient spans the view height, so it must be rebuilt on every size change. The first
     * call also marks the helper initialized and runs any start callback that is waiting.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gradientHelper.initialize()
    }

    override fun draw(canvas: Canvas) {
        gradientHelper.updateShaderMatrix()
        super.draw(canvas)
        if (gradientHelper.isShimmering()) {
            // The corner radius is read from resources on every shimmering frame.
            val radius = resources.getDimension(R.dimen.ad_corner)
            canvas.drawRoundRect(
                RectF(
                    0F,
                    0F,
                    width.toFloat(),
                    height.toFloat()
                ),
                radius,
                radius,
                getPaint()
            )
        }
    }

    /**
     * Declaration order matters here: paintLazy must be set up before gradientHelper's initializer
     * calls getPaint(). That first call creates the Paint.
     */
    private val paintLazy by lazy { Paint() }
    private fun getPaint() = paintLazy
    private val gradientHelper = ShimmerGradient(this, getPaint())
}
