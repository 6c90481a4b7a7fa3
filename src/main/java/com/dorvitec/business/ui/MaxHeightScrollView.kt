/*
 * ScrollView that reads an optional maxHeight dimension from its XML attributes and caps its
 * measured height to it; without that attribute it measures like a plain ScrollView.
 */
package com.dorvitec.business.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

import com.dorvitec.business.R

class MaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ScrollView(context, attrs, defStyleAttr) {

    /**
     * -1 means no limit.
     */
    private var mMaxHeight = -1f

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, defStyleAttr, 0)
        mMaxHeight = array.getDimension(R.styleable.MaxHeightScrollView_maxHeight, -1.0f)
        // The TypedArray must be recycled only after the value is read.
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The AT_MOST cap replaces the parent's height spec, so a 300px cap inside a 200px parent
        // still allows up to 300px.
        super.onMeasure(widthMeasureSpec, if (mMaxHeight != -1f) View.MeasureSpec.makeMeasureSpec(mMaxHeight.toInt(), View.MeasureSpec.AT_MOST) else heightMeasureSpec)
    }
}
