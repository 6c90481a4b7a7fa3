/*
 * Receives FCM messages and token refreshes. An incoming message is offered first to OPA. If OPA
 * does not take it, the push assist may show it as a notification. Otherwise it falls through to
 * FPushUtil. A new token is saved under FPushUtil.SHARE_PFS_KEY, reported to stats and AppsFlyer,
 * and bound to OPA. Both OPA paths depend on the account's server init info having isOpa set.
 */
package com.dorvitec.business.func.firebase.push

import com.appsflyer.AppsFlyerLib
import com.cloud.opa.OpaHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nip.e.BindType
import com.nip.e.Channel
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class FMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {

        val messageData = message.data
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + messageData
        )

        /**
         * OPA类型的消息回调
         */
        if (handleByOpa(message)) {
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
            // Returning here keeps an OPA-handled message from also being shown or passed to
            // FPushUtil.
            return
        }

        try {
            //处理fcm的 notification 形式的消息展示
            val firebasePushAssist = wwkk.fpush().firebasePushAssist
            // A missing assist gives null here, which falls through to FPushUtil just as false
            // does.
            val notification = firebasePushAssist?.dispatchNotification(message)
            if (notification == true) {
                wwkk.dp().recordNoFireBase(DPConst.FIREBASE_NOTIFICATION_SHOW_FOREGROUND, 1)
                return
            }
            // Only messages that neither OPA nor the notification assist handled reach here.
            FPushUtil.handleMessage(wwkk.app().applicationContext, message)
        } catch (exception: Exception) {
            // Reporting is wrapped so a Crashlytics failure cannot escape the callback; the stack
            // trace is printed in both cases.
            try {
                FirebaseCrashlytics.getInstance().recordException(exception)
            } catch (ignore: Exception) {
            }
            exception.printStackTrace()
        }
    }

    /**
     * Returns true only when init info exists with isOpa set and the message's type entry matches
     * the OPA marker with a non-null value. That value is handed to OpaHelper.
     */
    private fun handleByOpa(message: RemoteMessage?): Boolean {
        val serverInitInfo = wwkk.account().init ?: return false
        if (!serverInitInfo.isOpa) return false
        if (message == null) return false
        val data = message.data
        if (data == null) return false
        val type = data[StringFog.decrypt("")]
        val value = data[StringFog.decrypt("")]
        if (StringFog.decrypt("") == type && value != null) {
            OpaHelper.processThirdPartyData(value)
            return true
        }
        return false
    }

    override fun onNewToken(token: String) {
        wwkk.log(StringFog.decrypt("") + token)
        // Reads the stored token before it is overwritten, so the stat records whether the token
        // actually changed.
        val oldToken = SharePreUtils.getInstance()
            .getString(FPushUtil.SHARE_PFS_KEY, StringFog.decrypt(""))
        wwkk.dp()
            .recordNoFireBase(DPConst.FIREBASE_REFRESH_TOKEN_CALLBACK, oldToken == token)
        SharePreUtils.getInstance().putString(FPushUtil.SHARE_PFS_KEY, token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token)
        val serverInitInfo = wwkk.account().init
        // Binding is skipped when init info has not loaded yet or OPA is off.
        if (null != serverInitInfo && serverInitInfo.isOpa)
            OpaHelper.bindToken(Channel.FCM, token, null, BindType.UPDATE)
    }
}
