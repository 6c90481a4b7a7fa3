/*
 * Groups Android helpers in one singleton: network checks, device and package queries, unit
 * conversions, asset reading and copying, hashing, day differences and main-thread posting. Many
 * lookups fetch a system service or package info and turn a failure into null, false, zero, an
 * empty string or a default instead of throwing. Shared state is limited to the main-thread
 * HANDLER, a cached version code and two Calendar instances that diffDaysWithSymbol overwrites on
 * every call. Activity launches from launchApp go through safeStartActivity, which logs each call
 * before starting.
 */
package com.dorvitec.business.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.app.KeyguardManager
import com.cloud.sdk.utils.DeviceIDUtils
import com.safedk.android.utils.Logger
import com.dorvitec.business.func.record.activate.GaidUpload
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object Utils {

    /**
     * Bound to the main looper, so runnables posted through runOnUiThread and runOnUiThreadDelay
     * run on the UI thread no matter which thread posts them.
     */
    val HANDLER = Handler(Looper.getMainLooper())
    /**
     * Package name that getGooglePlayVersionName looks up; it is computed once, when the object is
     * initialized.
     */
    private var googlePlayPkgName = StringFog.decrypt("")

    /**
     * Returns the type name of the active network. It returns null when the service lookup throws
     * IllegalArgumentException, when no network is active, or when reading it throws.
     */
    fun getNetworkType(): String? {
        val connectivity = try {
            wwkk.app()
                .getSystemService(StringFog.decrypt("")) as ConnectivityManager
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (connectivity == null) return null
        return try {
            connectivity.activeNetworkInfo?.typeName
        } catch (e: Exception) {
            null
        }
    }

    /**
     * True only when the active network reports TYPE_WIFI. With no active network the ?. call
     * yields null, which never equals TYPE_WIFI, so that case gives false, as does any exception.
     */
    fun isWifi(): Boolean {
        val connectivity = try {
            wwkk.app()
                .getSystemService(StringFog.decrypt("")) as ConnectivityManager
        } catch (e: Exception) {
            return false
        }
        if (connectivity == null) return false
        return try {
            connectivity.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Compares the calling thread's looper with the main looper; a background thread with no
     * looper gets null from myLooper, so the result is false.
     */
    fun isOnUiThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    @SuppressLint("SimpleDateFormat")
    fun transferLongToDate(dateFormat: String, millSec: Long): String {
        return SimpleDateFormat(dateFormat).format(Date(millSec))
    }

    fun getIdentifier(context: Context): String {
        return DeviceIDUtils.getIdentifier(context)
    }

    /**
     * The context argument is unused; the value comes straight from GaidUpload.getGaid().
     */
    fun getGAID(context: Context): String {
        return GaidUpload.getGaid()
    }

    /**
     * Reads a Settings.Secure string under a key produced by StringFog.decrypt; any exception
     * yields null.
     */
    fun getAndroidID(context: Context): String? {
        return try {
            Settings.Secure.getString(context.contentResolver, StringFog.decrypt(""))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Works in two modes. With only a package name, it asks PackageManager for that package's
     * launch intent. Otherwise it builds an intent from whichever of package, class, action and
     * uri are non-empty. Returns true only when an intent existed and starting it did not throw
     * ActivityNotFoundException.
     */
    fun launchApp(
        context: Context,
        pkgName: String,
        clsName: String,
        action: String,
        uri: String,
        extras: Bundle
    ): Boolean {
        var intent: Intent? = Intent()
        val pkgNameIsSet = !TextUtils.isEmpty(pkgName)
        val clsNameIsSet = !TextUtils.isEmpty(clsName)
        val actionIsSet = !TextUtils.isEmpty(action)
        val uriIsSet = !TextUtils.isEmpty(uri)
        val extrasIsSet = !extras.isEmpty
        // Package-only case. getLaunchIntentForPackage can return null when the package has no
        // launcher entry; nothing is then started and false is returned.
        if (pkgNameIsSet && !clsNameIsSet && !actionIsSet && !uriIsSet) {
            intent = context.packageManager.getLaunchIntentForPackage(pkgName)
            if (extrasIsSet) {
                intent?.putExtras(extras)
            }
        } else {
            // NEW_TASK lets the start work from a non-activity context. A class name is used only
            // together with a package name; a class name given alone is ignored.
            intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (pkgNameIsSet) {
                if (clsNameIsSet) {
                    intent.component = ComponentName(pkgName, clsName)
                } else {
                    intent.setPackage(pkgName)
                }
            }
            if (actionIsSet) {
                intent.action = action
            }
            if (uriIsSet) {
                intent.data = Uri.parse(uri)
            }
            if (extrasIsSet) {
                intent.putExtras(extras)
            }
        }
        return try {
            safeStartActivity(context, intent)
            // Evaluated after safeStartActivity returns. Because that method silently skips a null
            // intent, this check is what reports failure in that case.
            intent != null
        } catch (e: ActivityNotFoundException) {
            false
        }
    }


    /**
     * -1 means the code has not been read yet; after one successful lookup the value is kept for
     * the life of the process.
     */
    private var cacheVersionCode: Int = -1

    /**
     * Looks up the package of wwkk.app() through the given context's PackageManager. If the lookup
     * fails, the cache stays at -1, so -1 is returned and the next call retries.
     */
    fun getVersionCode(context: Context): Int {
        try {
            if (cacheVersionCode == -1) {
                cacheVersionCode = context.packageManager
                    .getPackageInfo(wwkk.app().packageName, 0).versionCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cacheVersionCode
    }

    /**
     * Only checks that some network is active, not that it reaches the internet; any failure
     * yields false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity = try {
            context.applicationContext.getSystemService(StringFog.decrypt("")) as ConnectivityManager
        } catch (e: Exception) {
            return false
        }
        if (connectivity == null) return false
        return try {
            connectivity.activeNetworkInfo != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * After an update, lastUpdateTime moves past firstInstallTime; equal times mean the install
     * was never updated. Lookup failures return false.
     */
    fun isUpgradeUser(context: Context): Boolean {
        val pm = context.applicationContext.packageManager
        return try {
            val info =
                pm.getPackageInfo(context.packageName, 0)
            info.firstInstallTime != info.lastUpdateTime
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns 0 when the setting does not exist.
     */
    fun getSystemBrightness(context: Context): Int {
        val resolver: ContentResolver = context.contentResolver
        return try {
            Settings.System.getInt(resolver, StringFog.decrypt(""))
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Nothing is caught here, so any exception from the write reaches the caller.
     */
    fun setSystemBrightness(context: Context, brightness: Int) {
        Settings.System.putInt(
            context.contentResolver,
            StringFog.decrypt(""),
            brightness
        )
    }


    /**
     * 格式化播放时间 - 毫秒转化为 时、分、秒 (分、秒不足两位补0)
     */
    fun formatTime(timeMs: Long): String {
        // Splits into whole hours, minutes and seconds; e.g. 3725000 ms is 3725 s, giving seconds
        // 5, minutes 2 and hours 1, so the parts are 1, 02 and 05. Hours are neither padded nor
        // capped. Separators come from StringFog.decrypt.
        val totalSeconds = timeMs / 1000
        val seconds = (totalSeconds % 60).toInt()
        val minutes = (totalSeconds / 60 % 60).toInt()
        val hours = (totalSeconds / 3600).toInt()
        return ("" + hours + StringFog.decrypt("")
                + (if (minutes < 10) "0$minutes" else minutes) + StringFog.decrypt("")
                + if (seconds < 10) "0$seconds" else seconds
                )
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * 公式px = dp * (dpi / 160);
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds positive results half up; e.g. 10 dp at density 1.5
        // is 15.0 + 0.5 = 15.5, which becomes 15.
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(context: Context, pxValue: Float): Int {
        // Same half-up rounding in the reverse direction; e.g. 100 px at density 3 is 33.33 + 0.5,
        // which gives 33.
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun px2sp(context: Context, pxValue: Float): Int {
        // Uses scaledDensity, which includes the user's font size setting, instead of density.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * 读取assets中的文件
     */
    fun getFromAssets(fileName: String): String? {
        // Lines are appended without separators, so line breaks in the asset are lost; e.g. a file
        // with lines a and b returns ab. Any failure, including a missing asset, returns null.
        var inputReader: InputStreamReader? = null
        var bufReader: BufferedReader? = null
        try {
            val resources: Resources = wwkk.app().resources
            inputReader = InputStreamReader(resources.assets.open(fileName))
            bufReader = BufferedReader(inputReader)
            val result = StringBuilder()
            bufReader.forEachLine { line -> result.append(line) }
            return result.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                inputReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bufReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 通知栏权限
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // Below API 19 the reflection is skipped and true is returned. Otherwise it finds a method
        // taking two ints and a String, plus a field, both named by StringFog.decrypt, and
        // compares the invoked result with MODE_ALLOWED.
        if (Build.VERSION.SDK_INT >= 19) {
            val appOps =
                context.getSystemService(StringFog.decrypt("")) as AppOpsManager
            val appInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = appInfo.uid
            var appOpsClass: Class<*>? = null
            try {
                appOpsClass = Class.forName(AppOpsManager::class.java.name)
                val checkOpNoThrowMethod = appOpsClass.getMethod(
                    StringFog.decrypt(""), Integer.TYPE, Integer.TYPE, String::class.java
                )
                val opPostNotificationValue =
                    appOpsClass.getDeclaredField(StringFog.decrypt(""))
                // The field value is read with Int::class.java passed as the receiver and is then
                // used as the op argument of the invoke below.
                val value = opPostNotificationValue[Int::class.java] as Int
                return checkOpNoThrowMethod.invoke(
                    appOps,
                    value,
                    uid,
                    pkg
                ) as Int == AppOpsManager.MODE_ALLOWED

            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        }
        // Reached on API levels below 19 and after any caught reflection failure, so the method
        // reports enabled whenever it cannot tell.
        return true
    }

    fun copyAssetsFileToSdCard(fileName: String, outPath: String?, isForce: Boolean) {
        var outPath = outPath
        if (outPath == null) {
            // A null outPath falls back to the external storage root.
            outPath = Environment.getExternalStorageDirectory().path
        }
        val fileOnSdCard = File(outPath, fileName)
        // With isForce false, an existing file is left untouched. The copy runs on a new thread
        // and this method returns at once, so the file may not exist yet when the caller
        // continues.
        if (isForce || !fileOnSdCard.exists()) {
            Thread(Runnable {
                try {
                    val `is` =
                        wwkk.app().assets.open(fileName)
                    // If the output file cannot be opened, the asset stream is closed before the
                    // error is rethrown to the outer catch.
                    val fos = try {
                        FileOutputStream(fileOnSdCard)
                    } catch (e: IOException) {
                        `is`.close()
                        throw e
                    }
                    try {
                        `is`.use { input -> fos.use { output -> input.copyTo(output) } }
                    } finally {
                        fos.flush()
                        fos.close()
                        `is`.close()
                    }
                } catch (e: IOException) {
                    // Copy failures are only logged; the caller is never told.
                    wwkk.log(StringFog.decrypt(""))
                }
            }).start()
        }
    }

    /**
     * 获取进程名称
     */
    fun getProcessName(context: Context, pid: Int): String? {
        // Returns the name of the entry whose pid matches; null when the list is null or no entry
        // matches.
        val am =
            context.getSystemService(StringFog.decrypt("")) as ActivityManager
        val runningApps = am.runningAppProcesses
        if (runningApps != null) {
            for (procInfo in runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName
                }
            }
        }
        return null
    }

    /**
     * get google play version name
     */
    fun getGooglePlayVersionName(context: Context): String {
        // A package that is not installed and a missing versionName both give an empty string.
        val packageManager = context.packageManager
        try {
            val info = packageManager.getPackageInfo(googlePlayPkgName, 0)
            if (info != null) {
                return info.versionName ?: ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }


    /**
     * 判断assets中文件是否存在
     */
    fun isFileExistsAssets(strFile: String): Boolean {
        // Only the top level of assets is listed, so a path into a subfolder never matches. The
        // argument is trimmed of characters at or below space before comparing; the listed names
        // are not trimmed.
        val assetManager = wwkk.app().assets
        try {
            val names = assetManager.list("")
            if (names != null) {
                for (i in names.indices) {
                    if (names[i] == strFile.trim { it <= ' ' }) {
                        return true
                    }
                }
            }
            return false
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * 获取字符串MD5的16位格式(截取32位md5的第9-24位)
     */
    fun getStringShortMD5(key: String): String {
        // Keeps hex characters 8 through 23, the middle 16 of 32. When getStringMD5 falls back to
        // returning its input, any input shorter than 32 characters passes through unchanged.
        var md5 = getStringMD5(key)
        if (TextUtils.isEmpty(md5)) {
            return md5
        }
        if (md5.length >= 32) {
            md5 = md5.substring(8, 24)
        }
        return md5
    }


    /**
     * 获取字符串MD5的32位格式
     */
    fun getStringMD5(str: String): String {
        var md5 = ""
        try {
            // The algorithm name comes from StringFog.decrypt. If getInstance throws, the raw
            // input is returned instead of a digest.
            val md = MessageDigest.getInstance(StringFog.decrypt(""))
            md.update(str.toByteArray())
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros;
            // e.g. a digest whose first byte is 0x0a yields a string starting with a, and the loop
            // below pads it back to 32 characters. toByteArray encodes the input as UTF-8.
            val i = BigInteger(1, md.digest())
            md5 = i.toString(16)
            try {
                if (md5.length < 32) {
                    val sb = StringBuilder(md5)
                    for (j in 0 until 32 - md5.length) {
                        sb.insert(0, "0")
                    }
                    md5 = sb.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return str
        }

        return md5
    }

    /**
     * Both calendars are overwritten on every diffDaysWithSymbol call, so their contents only
     * matter within one call.
     */
    private val startCalendar: Calendar = Calendar.getInstance()

    private val endCalendar: Calendar = Calendar.getInstance()

    /**
     * 获取time1与time2 之间天数差(只返回天数)
     *
     * @return 返回 0 time1与time2同一天,返回 > 0 则 time2>time1
     */
    fun diffDaysWithSymbol(time1: Long, time2: Long): Int {
        // time1
        startCalendar.timeInMillis = time1
        // Truncating both times to local midnight makes the difference count calendar days, not
        // 24-hour spans.
        startCalendar[Calendar.HOUR_OF_DAY] = 0
        startCalendar[Calendar.MINUTE] = 0
        startCalendar[Calendar.SECOND] = 0
        startCalendar[Calendar.MILLISECOND] = 0
        // time2
        endCalendar.timeInMillis = time2
        endCalendar[Calendar.HOUR_OF_DAY] = 0
        endCalendar[Calendar.MINUTE] = 0
        endCalendar[Calendar.SECOND] = 0
        endCalendar[Calendar.MILLISECOND] = 0
        val endMillis: Long = endCalendar.timeInMillis
        val startMillis: Long = startCalendar.timeInMillis
        // Rounding instead of truncating absorbs 23- or 25-hour days around daylight-saving
        // changes; e.g. one midnight-to-midnight span across a spring-forward day is 23/24 ≈
        // 0.958, which rounds to 1. A negative result means time2 falls on an earlier day.
        val diff: Float = (endMillis - startMillis) * 1f / (24 * 60 * 60 * 1000)
        return Math.round(diff)
    }


    /**
     * 获取当前注册网络的运营商代码(MCC+MNC)
     */
    fun getMncNetwork(context: Context): String {
        // Reads the operator code of the network the device is registered on, which can differ
        // from the SIM's code when roaming; getMncSim reads the SIM's code.
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        return if (tm != null) tm.networkOperator else ""
    }

    @SuppressLint("MissingPermission")
    fun getMncSim(context: Context): String {
        // Returns the SIM's operator code only in SIM_STATE_READY; any other state or any
        // exception gives an empty string.
        val tm = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        return try {
            if (tm.simState == TelephonyManager.SIM_STATE_READY) tm.simOperator else ""
        } catch (e: Exception) {
            ""
        }
    }

    fun runOnUiThread(runnable: Runnable) {
        // Always posts, even when already on the main thread, so the runnable runs later instead
        // of inline.
        HANDLER.post(runnable)
    }

    fun runOnUiThreadDelay(runnable: Runnable, delayMs: Long) {
        // The delay is counted in uptime, which does not advance during deep sleep.
        HANDLER.postDelayed(runnable, delayMs)
    }

    /**
     * android use flag to check if is system app，if flag & FLAG_SYSTEM > 0 returns true
     */
    fun isSystemApp(context: Context): Boolean {
        return context.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0
    }

    fun getTrueScreenHeight(context: Context): Int {
        // Real metrics include areas such as the navigation bar, which displayMetrics.heightPixels
        // leaves out. Below API 17, a method and class named by StringFog.decrypt are invoked
        // through reflection to fill metrics; failure there returns 0.
        val windowManager =
            context.applicationContext.getSystemService(StringFog.decrypt("")) as WindowManager
                ?: return context.resources.displayMetrics.heightPixels
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        return if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics)
            metrics.heightPixels
        } else {
            try {
                val clazz = Class.forName(StringFog.decrypt(""))
                clazz.getMethod(
                    StringFog.decrypt(""),
                    DisplayMetrics::class.java
                ).invoke(display, metrics)
                metrics.heightPixels
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

        }
    }

    fun getTrueScreenWidth(context: Context): Int {
        val windowManager =
            context.applicationContext.getSystemService(StringFog.decrypt("")) as WindowManager
                ?: return context.resources.displayMetrics.widthPixels
        // Mirrors getTrueScreenHeight for width, but also returns 0 when defaultDisplay is null.
        val display = windowManager.defaultDisplay ?: return 0
        val metrics = DisplayMetrics()
        return if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics)
            metrics.widthPixels
        } else {
            try {
                val clazz = Class.forName(StringFog.decrypt(""))
                clazz.getMethod(
                    StringFog.decrypt(""),
                    DisplayMetrics::class.java
                ).invoke(display, metrics)
                metrics.widthPixels
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

        }

    }

    fun isScreenOn(context: Context): Boolean {
        val powerManager = context.getSystemService(StringFog.decrypt("")) as PowerManager
        return if (powerManager != null) {
            try {
                // If reading the state throws, the method assumes the screen is on and returns
                // true.
                powerManager.isScreenOn
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        } else
            true
    }

    fun isKeyguardRestrictedInputMode(context: Context): Boolean {
        val keyguardManager = context.getSystemService(StringFog.decrypt("")) as KeyguardManager
        // Returns false when the manager is null; otherwise returns whether the keyguard is
        // currently restricting input.
        return if (keyguardManager != null) keyguardManager.inKeyguardRestrictedInputMode() else false
    }

    /**
     * Logs the call through SafeDK and starts the activity; a null intent is skipped.
     */
    @JvmStatic
    fun safeStartActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        // startActivity can still throw, e.g. ActivityNotFoundException, which launchApp catches.
        context.startActivity(intent)
    }

}
