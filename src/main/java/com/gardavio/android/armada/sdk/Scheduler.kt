package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.loader.BaseLoader

/**
 * Orders a slot's loaders as they serve materials: the heaviest config weight first; loaders of equal weight take
 * turns, each request round (start) moving on by the space's material count.
 */
class Scheduler(private val adCount: Int) {
    private var round = 0

    fun start() {
        round++
    }

    fun order(loaders: List<BaseLoader>): List<BaseLoader> {
        if (loaders.isEmpty()) {
            return loaders
        }
        val shift = round * adCount % loaders.size
        return (loaders.drop(shift) + loaders.take(shift)).sortedByDescending { it.getPriority() }
    }
}
