/*
 * Builds text descriptions of one crash as soon as the object is constructed. info is computed
 * once from device and package data plus the throwable and its cause chain. parseCrashInfo yields
 * three strings: the full report (basic info, an empty line, then the details), a one-line
 * summary, and the details alone, which CrashCollector treats as the stack trace. Each key/value
 * line goes through addContent.
 */
package com.dorvitec.business.exception

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import com.yz.fortune.runner.StringFog

class KratCrashInfo(
    private val mContext: Context,
    val thread: Thread?,
    val throwable: Throwable?
) {
    /**
     * Runs in the initializer and reads only the constructor properties and the field-less
     * isSystemApp getter. Any new field declared below this line would still be unset when
     * parseCrashInfo uses it.
     */
    val info: InternalCrashInfo = parseCrashInfo()

    fun getDetails(): String {
        return info.internalDetails
    }

    fun getSummary(): String {
        return info.internalSummary
    }

    private val isSystemApp: Boolean
        private get() {
            val applicationInfo = mContext.applicationInfo
            // Because infix `and` binds tighter than `>`, this reads (flags and FLAG_SYSTEM) > 0.
            return applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0
        }

    private fun parseCrashInfo(): InternalCrashInfo {
        val builder = StringBuilder()
        appendBasicInfo(builder)

        val summaryBuilder = StringBuilder()
        val builderDetails = StringBuilder()
        parseException(builderDetails, summaryBuilder)
        // The summary is kept separate and is not part of the full report.
        builder.append("\n").append(builderDetails)
        return InternalCrashInfo(builder.toString(), summaryBuilder.toString(), builderDetails.toString())
    }

    private fun parseException(builderDetails: StringBuilder, summaryBuilder: StringBuilder) {
        var cause: Throwable? = throwable
        var previousThrowable: Throwable? = null
        // Walks from the thrown exception down through each cause until null. The first entry gets
        // one header label and each cause another, and each is followed by its frames. After the
        // loop, previousThrowable holds the deepest cause.
        while (cause != null) {
            if (previousThrowable == null) {
                addContent(
                    builderDetails,
                    StringFog.decrypt("") + cause.javaClass.name,
                    cause.message ?: ""
                )
            } else {
                addContent(
                    builderDetails,
                    StringFog.decrypt("") + cause.javaClass.name,
                    cause.message ?: ""
                )
            }
            for (st in cause.stackTrace) {
                builderDetails.append(StringFog.decrypt("") + st + "\n")
            }
            previousThrowable = cause
            cause = cause.cause
        }
        try {
            if (throwable != null) {
                // For a wrapped exception, the summary names only the root cause's class, with no
                // message; a RuntimeException wrapping an IOException gives java.io.IOException.
                // Otherwise it uses the thrown class and its message, if any. A null throwable
                // leaves the summary empty.
                if (throwable.cause != null && previousThrowable != null) {
                    summaryBuilder.append(StringFog.decrypt(""))
                    summaryBuilder.append(previousThrowable.javaClass.name)
                } else {
                    summaryBuilder.append(throwable.javaClass.name)
                    if (throwable.message != null) {
                        summaryBuilder.append(StringFog.decrypt(""))
                        summaryBuilder.append(throwable.message)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加所有可能的信息
     *
     * @param builder
     */
    private fun appendBasicInfo(builder: StringBuilder) {
        // 制造商
        addContent(builder, StringFog.decrypt(""), Build.MANUFACTURER)
        // 手机型号
        addContent(builder, StringFog.decrypt(""), Build.MODEL)
        // android版本
        addContent(builder, StringFog.decrypt(""), Build.VERSION.RELEASE)
        // cpu架构
        addContent(builder, StringFog.decrypt(""), Build.CPU_ABI)
        addContent(builder, StringFog.decrypt(""), Build.CPU_ABI2)

        // VersionCode
        val packageName = mContext.packageName
        addContent(builder, StringFog.decrypt(""), packageName)
        val packageInfo = getPackageInfo(packageName)
        // When the package lookup fails, getPackageInfo has already printed the error and returned
        // null, so an empty value is written.
        addContent(builder, StringFog.decrypt(""), packageInfo?.versionCode ?: "")
        // 是否系统应用
        addContent(builder, StringFog.decrypt(""), isSystemApp)
        if (thread != null) {
            addContent(builder, StringFog.decrypt(""), thread.name)
        }
    }

    private fun getPackageInfo(packageName: String): PackageInfo? {
        var info: PackageInfo? = null
        try {
            info = mContext.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return info
    }

    /**
     * The value is written through StringBuilder.append(Any), which uses its toString, and each
     * entry ends with a newline.
     */
    private fun addContent(
        builder: StringBuilder,
        key: String,
        value: Any
    ) {
        builder.append(key)
        builder.append(StringFog.decrypt(""))
        builder.append(value)
        builder.append("\n")
    }

    /**
     * 内部的结构化类
     *
     */
    inner class InternalCrashInfo(
        val internalDetails: String,
        val internalSummary: String,
        val stackTrace: String
    )

}
