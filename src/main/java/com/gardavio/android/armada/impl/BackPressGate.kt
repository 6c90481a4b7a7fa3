/*
 * Decides whether back may close an activity, from the time since its ON_CREATE event and whether
 * it has paused. Back is allowed after 2000 ms, or after 1000 ms once the activity has paused at
 * least once. The gate observes the activity's lifecycle from construction and removes itself at
 * ON_DESTROY.
 */
package com.gardavio.android.armada.impl

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class BackPressGate(activity: AppCompatActivity) : LifecycleObserver {

    private var mLifeCycle: Lifecycle? = null
    private var mCreateTimeMillis: Long = 0L
    private var mIsPause: Boolean = false

    fun isBackable(): Boolean {
        // Example: paused, 1500 ms after create, gives true; never paused, it stays false until
        // 2000 ms have passed.
        return System.currentTimeMillis() - mCreateTimeMillis > TIMEOUT_MILLIS
                || mIsPause && System.currentTimeMillis() - mCreateTimeMillis > THRESHOLD_MILLIS
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate() {
        mCreateTimeMillis = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        mIsPause = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        mLifeCycle?.removeObserver(this)
        mLifeCycle = null
    }

    companion object {
        private var THRESHOLD_MILLIS = 1000L
        private var TIMEOUT_MILLIS = 2000L
    }

    init {
        mLifeCycle = activity.lifecycle
        mLifeCycle?.addObserver(this)
    }

}
