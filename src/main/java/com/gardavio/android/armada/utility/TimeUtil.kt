package com.gardavio.android.armada.utility

/**
 * Wall-clock time in milliseconds, as System.currentTimeMillis gives it.
 */
object TimeUtil {
    fun now(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
