package com.utility.push.record

import android.util.Log

// 通知事件记录 (写入 logcat, TAG 为 PushRecord)
object RecordUtils {
    private const val TAG = "PushRecord"

    fun recordNotification(type: String, style: String, action: String) {
        Log.i(TAG, "notification type=$type style=$style action=$action")
    }

    // 通知打开了应用
    fun recordNotification(type: String) {
        Log.i(TAG, "notification_open type=$type")
    }
}
