package com.utility.push.notification

import com.yz.fortune.runner.R

// 本地通知: 唯一任务 id, 类型, 每天的时间, 标题与内容, 通知 id
enum class NotificationWork(
    val id: String,
    val type: String,
    val hour: Int,
    val minute: Int,
    val titleRes: Int,
    val bodyRes: Int,
    val notificationId: Int
) {
    EVERYDAY("everyday_work", "everyday", 20, 0, R.string.push_everyday_title, R.string.push_everyday_body, 1001)
}
