/*
 * Runs a shimmer sweep on a Shimmerable view using an ObjectAnimator that goes from 0 to the view
 * width. By default it lasts 1000 ms and repeats forever. If the view's gradient is not yet
 * initialized, start() defers by registering a layout callback; otherwise it starts at once. The
 * end listener clears the shimmer flag, schedules a redraw and drops the animator reference, which
 * turns isRunning false.
 */
package com.gardavio.android.armada.shimmer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Build
import android.view.View

import com.yz.fortune.runner.StringFog

class ShimmerAnimator {
    private var animator: ObjectAnimator? = null
    var duration = DEFAULT_DURATION
        private set
    private var repeatCount = ValueAnimator.INFINITE

    val isRunning
        get() = animator?.isRunning ?: false

    fun setDuration(period: Long): ShimmerAnimator {
        duration = period
        return this
    }

    fun setRepeatCount(times: Int): ShimmerAnimator {
        repeatCount = times
        return this
    }

    fun <V> start(view: V) where V : View, V : Shimmerable {
        // Repeated start calls are ignored while an animation runs. A deferred start is not
        // tracked yet, so a second start before layout replaces the pending callback.
        if (isRunning)
            return

        val startAnimation = Runnable {
            view.setShimmering(true)

            // The width is read when the runnable runs, which is after the first size change when
            // the start was deferred.
            val viewWidth = view.width.toFloat()
            val animator = ObjectAnimator.ofFloat(
                view,
                StringFog.decrypt(""),
                START_GRADIENT,
                viewWidth
            )
            animator.apply {
                // The labelled this is required because ObjectAnimator's own repeatCount and
                // duration would otherwise shadow these fields.
                repeatCount = this@ShimmerAnimator.repeatCount
                duration = this@ShimmerAnimator.duration
                startDelay = 0L
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        view.setShimmering(false)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate()
                        } else {
                            view.postInvalidateOnAnimation()
                        }

                        this@ShimmerAnimator.animator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()
            }
            this.animator = animator
        }

        if (!view.isInitialized()) {
            view.setAnimationSetupCallback(ShimmerStartCallback(startAnimation))
        } else {
            startAnimation.run()
        }
    }

    /**
     * Android calls onAnimationEnd after a cancel, so cancelling also clears shimmering and the
     * stored animator. Before any start it does nothing.
     */
    fun cancel() {
        animator?.cancel()
    }

    private class ShimmerStartCallback(val runnable: Runnable) :
        ShimmerGradient.LayoutCallback {
        override fun onLayout(view: View) {
            runnable.run()
        }
    }

    companion object {
        private var DEFAULT_DURATION = 1000L
        private const val START_GRADIENT = 0f
    }

}
