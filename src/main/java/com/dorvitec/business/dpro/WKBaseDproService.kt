package com.dorvitec.business.dpro

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * The service of the dpro process that the DproApplication's configuration names; binding it keeps that process alive.
 */
class WKBaseDproService : Service() {
    private val mBinder = Binder()

    override fun onBind(intent: Intent): IBinder = mBinder
}
