/*
 * Paints a fixed two-triangle decoration whose corner points scale with the drawable's width and
 * height, so the shape keeps its proportions at any size.
 */
package com.gardavio.android.armada.impl

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Light background with a red triangle in the top-left corner and a black triangle
 * in the bottom-right corner, scaled from a 540x894 design.
 */
internal class CornerRibbonDrawable : Drawable() {

    private val paint = Paint()

    init {
        paint.style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        val width = bounds.width()
        val height = bounds.height()
        // Clears the whole canvas to the light grey before any triangle is filled.
        canvas.drawColor(0xfff9f9f9.toInt())

        val cornerPath = Path()
        with(cornerPath) {
            moveTo(0f, 0f)
            // Each x is width/540 times the design value and each y is height/894 times it; for
            // 1080x1788 bounds both legs of this triangle come to 564 px.
            lineTo(width / 540f * 282f, 0f)
            lineTo(0f, 282f * (height / 894f))
            close()
        }
        paint.color = 0xffe2232f.toInt()
        canvas.drawPath(cornerPath, paint)

        val tailPath = Path()
        with(tailPath) {
            // For 1080x1788 the right-edge point lands at y 1196 and the bottom point at x 484;
            // FILL style closes the open path when painting.
            moveTo(width.toFloat(), height.toFloat())
            lineTo(width.toFloat(), height / 894f * 598f)
            lineTo(width / 540f * 242f, height.toFloat())
        }
        paint.color = 0xff000000.toInt()
        canvas.drawPath(tailPath, paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

}
