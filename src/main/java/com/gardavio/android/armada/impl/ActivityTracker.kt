/*
 * Records the most recently created activity and the most recently resumed activity into
 * ArmadaInitializer's shared fields; ArmadaInitializer.initialize registers it last, and the other
 * callbacks do nothing.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

class ActivityTracker: Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The weak reference lets the activity be garbage collected once it is destroyed.
        ArmadaInitializer.mLastCreatedActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        ArmadaInitializer.mForegroundActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
