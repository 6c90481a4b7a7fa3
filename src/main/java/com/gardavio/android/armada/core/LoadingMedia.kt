/*
 * Builds a media view of two overlapping ImageViews centred in a RelativeLayout. The views are
 * tilted in opposite directions and both show the banner supplied by the given AdMaterial. Each
 * container layout change passes the new width to updateSize, which derives the image size and
 * reapplies it to both views. loadMedia styles each view and asks the AdMaterial to load into it;
 * sizes stay zero until a non-zero width has been seen.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.gardavio.android.armada.R
import com.gardavio.android.armada.impl.ISSPMedia

class LoadingMedia(private val context: Context, private val bannerLoader: AdMaterial) :
    ISSPMedia {

    /**
     * The container is the only view handed out, through getMediaView. Children are added left
     * first, so rightLoading draws on top.
     */
    private val container = RelativeLayout(context)
    private val leftLoading = ArmadaLoadingView(context)
    private val rightLoading = ArmadaLoadingView(context)

    /**
     * Holds the last width applied, so repeated layouts with the same width do nothing. Because it
     * starts at 0, a first layout of width 0 is ignored.
     */
    private var containerWidth: Int = 0
    private var mediaWidth = 0
    private var mediaHeight = 0

    init {
        // Fires on every layout change of the container, not only on width changes; updateSize
        // filters out unchanged widths.
        container.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            updateSize(right - left)
        }
        container.addView(leftLoading)
        container.addView(rightLoading)
    }

    override fun getMediaView(): View {
        return container
    }

    override fun supportCut() = true

    fun updateSize(width: Int) {
        if (containerWidth == width) {
            return
        }
        containerWidth = width
        // The images take 80% of the width at a 2:1 aspect ratio. For example, width 1000 gives
        // 800 by 400, and width 5 gives 4 by 2.
        mediaWidth = (containerWidth * .8).toInt()
        mediaHeight = (mediaWidth * .5).toInt()

        applyLayoutParams(leftLoading)
        applyLayoutParams(rightLoading)
    }

    override fun loadMedia() {
        // The views get equal and opposite tilts (-8 and +8 degrees), so the two copies of the
        // banner fan out from the centre.
        prepareImage(leftLoading, -8F)
        prepareImage(rightLoading, 8F)
    }

    private fun prepareImage(view: ImageView, rotation: Float) {

        applyLayoutParams(view)

        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.rotation = rotation
        // A white background inside the padding forms a frame. cropToPadding keeps the image
        // inside that frame, and it only exists from API 16.
        view.setBackgroundColor(Color.WHITE)
        val padding = context.resources.getDimensionPixelSize(R.dimen.album_media_padding)
        view.setPadding(padding, padding, padding, padding)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.cropToPadding = true
        }
        bannerLoader.loadBanner(view)
    }

    private fun applyLayoutParams(view: ImageView) {

        var layoutParams = view.layoutParams as RelativeLayout.LayoutParams

        if (null == layoutParams) {
            layoutParams = RelativeLayout.LayoutParams(mediaWidth, mediaHeight)
            view.layoutParams = layoutParams
        } else {
            layoutParams.width = mediaWidth
            layoutParams.height = mediaHeight
        }

        // Re-adding the rule on each call is harmless, since it just sets the same flag again.
        // Both views are centred, so they overlap.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    override fun recycle() {

    }
}
