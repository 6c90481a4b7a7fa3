/*
 * Installs a crash hook and turns each detected crash into a flat key/value map of app, device,
 * thread and exception data, which it passes to wwkk.dp().recordByType under USAGE_TYPE and PATH.
 * setup() must run before any crash can be reported, because it gives KratCrash a listener that
 * calls recordUsage. Stack traces longer than BYTE_OF_UPLOAD_LIMIT bytes are cut down first, and a
 * separate event with the original byte count is recorded.
 */
package com.dorvitec.business.exception

import android.os.Build
import android.util.Log
import com.dorvitec.business.wwkk
import com.dorvitec.business.utils.Utils
import com.yz.fortune.runner.StringFog
import java.nio.charset.Charset

object CrashCollector {

    private var  USAGE_TYPE = StringFog.decrypt("")

    private var  PATH = StringFog.decrypt("")

    /**
     * 20 * 50 * 512 = 512,000 bytes; it can be read from outside, but only this object can assign
     * it.
     */
    var BYTE_OF_UPLOAD_LIMIT = 20 * 50 * 512
        private set

    fun setup() {
        KratCrash.init(wwkk.app(),object : IKratCrashListener{
            override fun onCrashDetected(info: KratCrashInfo) {
                recordUsage(info)
            }
        },wwkk.isDebug())
    }

    /**
     * 记录错误信息
     */
    private fun recordUsage(info: KratCrashInfo) {
        Log.i(StringFog.decrypt(""), StringFog.decrypt("") + info.info.internalSummary)
        Log.i(StringFog.decrypt(""), StringFog.decrypt("") + info.info.stackTrace)
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] =
            wwkk.app().packageName
        map[StringFog.decrypt("")] = Utils.getVersionCode(wwkk.app().applicationContext)
        map[StringFog.decrypt("")] = Build.MANUFACTURER
        map[StringFog.decrypt("")] = Build.MODEL
        map[StringFog.decrypt("")] = Build.VERSION.RELEASE
        map[StringFog.decrypt("")] = Build.VERSION.SDK_INT
        map[StringFog.decrypt("")] = Build.CPU_ABI
        map[StringFog.decrypt("")] = Build.CPU_ABI2
        map[StringFog.decrypt("")] = Utils.isSystemApp(wwkk.app())
        // The thread name and the exception class are added only when they exist, so the map can
        // lack those keys.
        if (info.thread!=null) {
            map[StringFog.decrypt("")] = info.thread.name
        }
        map[StringFog.decrypt("")] = info.getSummary()
        info.throwable?.apply {
            map[StringFog.decrypt("")] = javaClass.name
        }

        // This is the cause-chain details text from KratCrashInfo, not the device block of the
        // full report.
        map[StringFog.decrypt("")] = processStackTrace(info.info.stackTrace)

        wwkk.dp().recordByType(USAGE_TYPE, PATH, map)
    }

    private fun processStackTrace(stackTrace: String) :String{
        val textByte = stackTrace.toByteArray(Charset.forName(StringFog.decrypt("")))
        if(textByte.size > BYTE_OF_UPLOAD_LIMIT){
            val map = HashMap<String, Any>()
            map[StringFog.decrypt("")] = textByte.size
            wwkk.dp().record(StringFog.decrypt(""), map)

            // factor is characters per encoded byte, so the cut keeps a proportional share of
            // characters. For example, 400,000 chars encoding to 600,000 bytes gives 0.667 and cut
            // = 341,333 chars. The kept prefix is only about the limit in bytes.
            val factor = stackTrace.length * 1.0f / textByte.size

            val cut = (factor * BYTE_OF_UPLOAD_LIMIT).toInt()

            return stackTrace.substring(0, cut)
        }
        return stackTrace
    }
}
