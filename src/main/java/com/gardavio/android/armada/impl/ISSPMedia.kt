package com.gardavio.android.armada.impl

import android.view.View

/**
 * The media of an embedded material: the view that shows it, filled by loadMedia.
 */
interface ISSPMedia {
    fun getMediaView(): View
    /** True when the view may be cut to the media view's corners. */
    fun supportCut(): Boolean
    fun loadMedia()
    fun recycle()
}
