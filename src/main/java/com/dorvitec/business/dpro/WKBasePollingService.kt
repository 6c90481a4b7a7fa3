/*
 * Calls pollingAction on ProcessMainService's binder every POLLING_INTERVAL ms from a background
 * HandlerThread. onCreate binds that service, starts the loop and binds MainProcessSummonService,
 * which is bound again whenever it disconnects. Until the first connection arrives, the loop only
 * reschedules itself. onDestroy stops the loop and quits its looper before unbinding both
 * connections.
 */
package com.dorvitec.business.dpro

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import com.compat.service.CompatService
import com.dorvitec.business.IProcessMain
import com.yz.fortune.runner.StringFog

class WKBasePollingService : CompatService() {

    companion object {

        var THREAD_NAME = StringFog.decrypt("")
            private set

        /**
         * 3000 ms between the end of one call and the start of the next.
         */
        var POLLING_INTERVAL = (1000 * 3).toLong()
            private set
    }

    private var mRemoteService: IProcessMain? = null

    private var mPollingHandler: Handler? = null

    private val mPollingRunnable: Runnable = object : Runnable {
        override fun run() {
            // The handler is null only after onDestroy, so the runnable then stops instead of
            // reposting.
            mPollingHandler?.let { handler ->
                mRemoteService?.apply {
                    try {
                        // Exceptions from the remote call are printed and swallowed, so one
                        // failure does not end the loop.
                        pollingAction()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Reposts itself, so the delay is counted from when each call finishes.
                handler.postDelayed(this, POLLING_INTERVAL)
            }
        }
    }

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // asInterface returns the local object when both run in the same process, and a proxy
            // otherwise.
            mRemoteService = IProcessMain.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    private val mMainProcessSummonServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            // Binds again as soon as the connection drops.
            bindMainProcessService()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {

        }
    }

    override fun onCreate() {
        super.onCreate()

        bindService(
            Intent(this, ProcessMainService::class.java),
            mServiceConnection,
            Context.BIND_AUTO_CREATE
        )
        // The loop starts before the binder connects, so early ticks find mRemoteService null and
        // skip the call.
        startWork()
        bindMainProcessService()
    }

    private fun startWork() {
        val pollingThread =
            HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND)
        pollingThread.start()

        mPollingHandler = Handler(pollingThread.looper)
        mPollingHandler?.apply {
            postDelayed(mPollingRunnable, POLLING_INTERVAL)
        }
    }

    override fun onDestroy() {
        mPollingHandler?.apply {
            removeCallbacks(mPollingRunnable)
            // Quitting the looper ends the HandlerThread created in startWork.
            looper.quit()
        }
        mPollingHandler = null
        unbindService(mServiceConnection)
        unbindService(mMainProcessSummonServiceConnection)
        super.onDestroy()
    }

    private fun bindMainProcessService() {
        bindService(
            Intent(this, MainProcessSummonService::class.java),
            mMainProcessSummonServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }
}
