/*
 * Puts a handler in front of the previous default uncaught-exception handler. Each uncaught
 * exception is wrapped in a KratCrashInfo and given to the listener, then passed on to the handler
 * that was installed before init. init builds the instance kept in sIns, and isDebuggable reads
 * its flag.
 */
package com.dorvitec.business.exception

import android.content.Context
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class KratCrash private constructor(private val mApplicationContext: Context) {
    private var mDebuggable = false
    private var mKratHandler: Thread.UncaughtExceptionHandler? = null
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mCrashListener: IKratCrashListener? = null

    private fun registerListener(listener: IKratCrashListener) {
        mCrashListener = listener
    }

    /**
     * Each init wraps whatever handler is the default at that moment, so a second init chains over
     * the first and both listeners fire.
     */
    private fun initExceptionHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        mKratHandler = Thread.UncaughtExceptionHandler { thread, ex ->
            dealWithUncaughtException(thread, ex)
            // Forwarding after the listener keeps the prior crash behaviour; if no handler was
            // installed before init, nothing more happens.
            mDefaultHandler?.uncaughtException(thread, ex)
        }
        Thread.setDefaultUncaughtExceptionHandler(mKratHandler)
    }

    private fun dealWithUncaughtException(thread: Thread, throwable: Throwable) {
        val info = KratCrashInfo(mApplicationContext, thread, throwable)
        mCrashListener?.onCrashDetected(info)
    }

    companion object {
        private var TAG = StringFog.decrypt("")

        private var sIns: KratCrash? = null

        @Synchronized
        fun init(
            context: Context?,
            listener: IKratCrashListener,
            debuggable: Boolean
        ) {
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
            // With a null context nothing is installed and sIns keeps its earlier value.
            if (context == null) {
                wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
                return
            }
            KratCrash(context.applicationContext).apply {
                mDebuggable = debuggable
                initExceptionHandler()
                registerListener(listener)
            }.let {
                sIns = it
            }
        }

        /**
         * 从全局上获取是否是调试模式
         */
        fun isDebuggable(): Boolean {
            // Returns false until an init with a non-null context has finished.
            return sIns?.mDebuggable ?: false
        }
    }
}
