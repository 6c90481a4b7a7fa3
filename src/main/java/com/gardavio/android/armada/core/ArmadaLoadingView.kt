package com.gardavio.android.armada.core

import android.content.Context
import android.widget.ImageView
import com.gardavio.android.armada.R

/**
 * An image view that shows a plain placeholder until its image is set.
 */
class ArmadaLoadingView(context: Context) : ImageView(context) {
    init {
        setImageResource(R.color.armada_loading_placeholder)
    }
}
