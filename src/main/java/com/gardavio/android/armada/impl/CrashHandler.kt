package com.gardavio.android.armada.impl

import android.content.Context
import android.util.Log
import com.gardavio.android.armada.api.IArmadaDataCollector

/**
 * Records an uncaught exception of any thread through the data collector and counts it in ExceptionTrack,
 * then hands it to the default handler it replaced.
 */
internal class CrashHandler(
    private val context: Context,
    private val dataCollector: IArmadaDataCollector
) : Thread.UncaughtExceptionHandler {

    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            ExceptionTrack.caughtExceptionCount++
            val data = HashMap<String, Any>()
            data["package"] = context.packageName
            data["process_id"] = ExceptionTrack.processId
            data["thread"] = thread.name
            data["exception"] = throwable.javaClass.name
            data["stack"] = Log.getStackTraceString(throwable)
            data["caught_count"] = ExceptionTrack.caughtExceptionCount
            data["low_memory_count"] = ExceptionTrack.lowMemoryCount
            dataCollector.recordData("armada_crash", data)
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }
}
