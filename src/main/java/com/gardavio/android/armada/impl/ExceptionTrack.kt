/*
 * Counts caught exceptions and low-memory events, and lazily builds a process identifier that
 * stays fixed after its first use.
 */
package com.gardavio.android.armada.impl

import android.os.Process
import android.os.SystemClock

import com.yz.fortune.runner.StringFog

object ExceptionTrack {
    var caughtExceptionCount = 0

    private var mProcessId: String? = null

    var lowMemoryCount = 0
        private set

    var lastLowMemoryTime = 0L
        private set

    val processId: String
        get() {
            if (mProcessId == null) {
                val bootTime = SystemClock.elapsedRealtime()
                val startTime = Process.getElapsedCpuTime()
                // Joins wall uptime minus process CPU time, a separator and the pid. For example,
                // uptime 500000 and CPU 1200 with pid 4321 give 498800, the separator, then 4321.
                mProcessId = (bootTime - startTime).toString() + StringFog.decrypt("PA==") + Process.myPid()
            }
            return mProcessId!!
        }

    fun onLowMemory() {
        ++lowMemoryCount
        lastLowMemoryTime = SystemClock.elapsedRealtime()
    }
}
