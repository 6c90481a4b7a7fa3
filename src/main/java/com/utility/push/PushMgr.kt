package com.utility.push

import android.content.Context
import android.content.Intent
import com.utility.push.notification.NotificationMgr
import com.utility.push.record.RecordUtils

// 远程推送(FCM)通知的点击处理
class PushMgr private constructor() {

    // FCM 展示的通知被点击时, 启动页的 intent 带有消息 id
    fun handleNotificationClickEvent(context: Context, intent: Intent, function: () -> Unit) {
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID) ?: return
        RecordUtils.recordNotification(messageId, "remote", "click")
        NotificationMgr.appEnterStatus = NotificationMgr.FROM_REMOTE_NOTI
        NotificationMgr.appEnterTypeArg = messageId
        function.invoke()
    }

    companion object {
        private const val EXTRA_MESSAGE_ID = "google.message_id"
        private val ins = PushMgr()

        @JvmStatic
        fun getIns(): PushMgr = ins
    }
}
