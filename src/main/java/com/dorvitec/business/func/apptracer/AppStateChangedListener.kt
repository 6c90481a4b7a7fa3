package com.dorvitec.business.func.apptracer

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Hears the app going to the foreground or the background; [source] is the activity's simple name.
 */
interface AppStateChangedListener {
    fun onAppEnterForeground(source: String, reference: WeakReference<Activity>)

    fun onAppEnterBackground(source: String, reference: WeakReference<Activity>)
}
