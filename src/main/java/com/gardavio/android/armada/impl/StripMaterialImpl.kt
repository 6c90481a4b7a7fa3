/*
 * Base for strip-style materials. Subclasses supply the view, add it to a container and handle
 * pause and resume. They report the outcome through onStripLoaded or onStripFailed, which reach
 * one listener if one is set.
 */
package com.gardavio.android.armada.impl

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import kotlin.LazyThreadSafetyMode

internal abstract class StripMaterialImpl : MaterialImpl() {

    private var mStripMaterialImplListener: IStripMaterialImplListener? = null

    /**
     * The main-looper handler is built on first access. SYNCHRONIZED makes concurrent first access
     * from worker threads share one instance.
     */
    protected val mainHandler: Handler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Handler(Looper.getMainLooper())
    }

    abstract fun getAdView(): View?

    abstract fun addStrip(container: ViewGroup): Boolean

    abstract fun pause()

    abstract fun resume()

    fun setStripMaterialImplListener(listener: IStripMaterialImplListener) {
        mStripMaterialImplListener = listener
    }

    fun onStripLoaded() {
        if (mStripMaterialImplListener != null) {
            mStripMaterialImplListener?.stripLoaded()
        }
    }

    fun onStripFailed(errMsg: String) {
        if (mStripMaterialImplListener != null) {
            mStripMaterialImplListener?.stripFailed(errMsg)
        }
    }
}
