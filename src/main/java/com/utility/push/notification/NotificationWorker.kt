package com.utility.push.notification

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

// schedule 到点后执行: 展示 input data 中 work_name 对应的通知
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val work = NotificationWork.valueOf(inputData.getString("work_name")!!)
        NotificationMgr.showNotification(applicationContext, work)
        return Result.success()
    }
}
