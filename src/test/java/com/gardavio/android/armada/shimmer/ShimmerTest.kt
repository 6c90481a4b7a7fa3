/*
 * Checks that ShimmerAnimator waits for the ArmadaGleamView's first layout before it runs. While
 * it runs, the view draws a rounded rectangle over its whole 200 by 100 bounds with the ad_corner
 * radius. After cancel, the animator and the view both stop, and a new draw paints no rounded
 * rectangle.
 */
package com.gardavio.android.armada.shimmer

import android.graphics.Bitmap
import android.graphics.Canvas
import com.gardavio.android.armada.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShimmerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gleamDrawsItsRoundedPlaceholderWhileTheAnimatorRuns() {
        val view = ArmadaGleamView(app)
        val animator = ShimmerAnimator()
        animator.start(view) // not laid out yet: it starts at the first layout
        assertFalse(animator.isRunning)
        view.layout(0, 0, 200, 100)
        assertTrue(animator.isRunning)
        assertTrue(view.isShimmering())

        val canvas = Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val rect = shadowOf(canvas).getLastDrawnRoundRect()
        assertEquals(200f, rect.right)
        assertEquals(100f, rect.bottom)
        assertEquals(app.resources.getDimension(R.dimen.ad_corner), rect.rx)

        animator.cancel()
        assertFalse(animator.isRunning)
        assertFalse(view.isShimmering())
        // Clearing the history first makes the zero count apply only to the draw after cancel.
        shadowOf(canvas).resetCanvasHistory()
        view.draw(canvas)
        assertEquals(0, shadowOf(canvas).getRoundRectPaintHistoryCount())
    }
}
