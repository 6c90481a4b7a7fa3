package com.gardavio.android.armada.sdk.impression

/**
 * Tracks the impressions of shown materials: an active one is kept pending and reported at the next start.
 */
object ImpressionHelper {
    fun getInstance() = this

    fun track(impression: ImpressionItem) {
        if (impression.active) {
            Impression.instance.add(impression)
        }
    }
}
