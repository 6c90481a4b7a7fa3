/*
 * Defines the contract for a native-style material built on MaterialImpl: it supplies text, image
 * URLs and view registration for a host layout. Subclasses must implement the abstract getters,
 * registerView and unRegisterView. The open members return fixed defaults, which a subclass
 * overrides only when its source can do better.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.view.View

abstract class EmbeddedMaterialImpl: MaterialImpl() {

    abstract fun getTitle(): String?

    abstract fun getDescription(): String?

    abstract fun getActionTitle(): String?

    abstract fun getIconUrl(): String?

    abstract fun getBannerUrl(): String?

    open fun getRating(): Double {
        return 0.0
    }

    open fun getMedia(context: Context): ISSPMedia? {
        return null
    }

    open fun getHeightWidthRatio(): Float {
        return 0.5233333f
    }

    abstract fun registerView(context: Context, view: View): Boolean

    open fun registerView(context: Context, view: View, clickableViews: List<View>): Boolean {
        return false
    }

    abstract fun unRegisterView()

    /**
     * By default this returns cardView unchanged and ignores all the other views.
     */
    open fun wrapMaterialView(cardView: View, iconView: View?, titleView: View?, descriptionView: View?, adChoices: View?, rating: View?): View {
        return cardView
    }

    open fun setUpExtraLogo(adChoices: View) {
    }
}
