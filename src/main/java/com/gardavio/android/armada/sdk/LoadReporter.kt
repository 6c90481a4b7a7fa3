package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.MaterialErrorCode
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps why the last request of each space failed: its MaterialErrorCode, the config error code behind a CFG, and how many errors
 * the request has met.
 */
class LoadReporter private constructor() {
    private val errorCodes = ConcurrentHashMap<Int, MaterialErrorCode>()
    private val configErrorCodes = ConcurrentHashMap<Int, Int>()
    private val errorCounts = ConcurrentHashMap<Int, Int>()

    /** A new request of the space starts with no error. */
    fun start(space: Int) {
        errorCodes[space] = MaterialErrorCode.N
        configErrorCodes.remove(space)
        errorCounts[space] = 0
    }

    fun recordError(space: Int, code: MaterialErrorCode) {
        errorCodes[space] = code
        errorCounts[space] = (errorCounts[space] ?: 0) + 1
    }

    fun getErrorCode(space: Int): MaterialErrorCode = errorCodes[space] ?: MaterialErrorCode.N

    fun getConfigErrorCode(space: Int): Int = configErrorCodes[space] ?: 0

    companion object {
        @JvmStatic
        val instance = LoadReporter()

        /** A config error (8001 no config yet, 8002 unreadable config, 8003 no slot, 8005 failed fetch) makes a CFG. */
        fun report(space: Int, configErrorCode: Int) {
            instance.configErrorCodes[space] = configErrorCode
            instance.recordError(space, MaterialErrorCode.CFG)
        }

        fun report(space: Int, code: MaterialErrorCode) {
            instance.recordError(space, code)
        }

        fun errorCount(space: Int): Int = instance.errorCounts[space] ?: 0
    }
}
