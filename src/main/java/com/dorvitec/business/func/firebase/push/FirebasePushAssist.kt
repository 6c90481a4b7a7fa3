/*
 * Host hook that is handed a push message so the host may display it itself.
 */
package com.dorvitec.business.func.firebase.push

import com.google.firebase.messaging.RemoteMessage

interface FirebasePushAssist {
    /**
     * @return true 表示宿主已处理该消息
     */
    fun dispatchNotification(message: RemoteMessage): Boolean
}
