package com.dorvitec.business.dpro

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * A service of the main process that the polling service binds: the binding keeps the main process alive,
 * and when it drops the polling service binds again.
 */
class MainProcessSummonService : Service() {
    private val mBinder = Binder()

    override fun onBind(intent: Intent): IBinder = mBinder
}
