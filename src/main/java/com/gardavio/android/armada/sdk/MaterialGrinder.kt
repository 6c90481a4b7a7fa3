package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.gardavio.android.armada.core.BaseMaterial
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Destroys the materials bound into an activity's views once that activity is destroyed, so that neither outlives it.
 */
class MaterialGrinder : Application.ActivityLifecycleCallbacks {
    private val bound = WeakHashMap<Activity, MutableList<BaseMaterial>>()

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    /** The material is bound into a view of the context; nothing to follow when that is no activity. */
    @Synchronized
    fun track(context: Context, material: BaseMaterial) {
        val activity = context as? Activity ?: return
        bound.getOrPut(activity) { ArrayList() }.add(material)
    }

    override fun onActivityDestroyed(activity: Activity) {
        val materials = synchronized(this) { bound.remove(activity) } ?: return
        materials.forEach { it.destroy() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        @JvmField
        val instance = AtomicReference(MaterialGrinder())
    }
}
