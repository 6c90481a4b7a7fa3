/*
 * ImageView whose onDraw catches any Exception thrown while drawing the material and prints its
 * stack trace instead of letting it propagate.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView 素材绘制容错处理
 */

class WKBaseFluytImageView : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
