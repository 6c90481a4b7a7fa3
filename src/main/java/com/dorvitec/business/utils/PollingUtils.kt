/*
 * Schedules and cancels repeating alarms that start a given service with a given action.
 * stopPollingService cancels only by rebuilding a PendingIntent that matches the one
 * startPollingService created, so callers must pass the same class and action.
 */
package com.dorvitec.business.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.yz.fortune.runner.StringFog

object PollingUtils {

    fun startPollingService(context: Context, seconds: Int, cls: Class<*>, action: String) {
        //获取AlarmManager系统服务
        val manager = context.getSystemService(StringFog.decrypt("")) as AlarmManager
        //包装需要执行Service的Intent
        val intent = Intent(context, cls)
        intent.action = action
        // Request code 0 with FLAG_UPDATE_CURRENT means that a repeat call with the same class and
        // action reuses the same PendingIntent, so its alarm replaces the earlier one.
        val pendingService = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT)
        //触发服务的起始时间
        val triggerAtTime = SystemClock.elapsedRealtime()

        //使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, (seconds * 1000).toLong(), pendingService)
    }

    fun stopPollingService(context: Context, cls: Class<*>, action: String) {
        val manager = context.getSystemService(StringFog.decrypt("")) as AlarmManager

        //包装需要执行的Service的Intent
        val intent = Intent(context, cls)
        intent.action = action
        val pendingService = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        manager.cancel(pendingService)
    }
}
