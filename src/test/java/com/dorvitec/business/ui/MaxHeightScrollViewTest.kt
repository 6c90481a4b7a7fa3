/*
 * Checks that MaxHeightScrollView caps its measured height at the maxHeight attribute, and that
 * without the attribute it measures to its content.
 */
package com.dorvitec.business.ui

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaxHeightScrollViewTest {
    private fun measuredHeight(view: MaxHeightScrollView): Int {
        // The child asks for 500 px. The width is exactly 300 and the height is at most 1000, so
        // the content alone would measure 500.
        view.addView(View(view.context).apply { minimumHeight = 500 })
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST))
        return view.measuredHeight
    }

    @Test
    fun neverTallerThanMaxHeight() {
        val app = RuntimeEnvironment.getApplication()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "100px").build()
        // With maxHeight set to 100px the 500 px content is cut to 100. Without the attribute the
        // full 500 fits under the 1000 bound.
        assertEquals(100, measuredHeight(MaxHeightScrollView(app, attrs)))
        assertEquals(500, measuredHeight(MaxHeightScrollView(app)))
    }
}
