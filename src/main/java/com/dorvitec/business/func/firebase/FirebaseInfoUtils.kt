/*
 * Reads Firebase identifiers and prints any exception instead of throwing it. The token is read
 * from shared preferences under FPushUtil.SHARE_PFS_KEY, and FirebaseInstanceId is asked only when
 * that stored value is null or empty.
 */
package com.dorvitec.business.func.firebase

import android.text.TextUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvitec.business.func.firebase.push.FPushUtil
import com.dorvitec.business.utils.SharePreUtils

object FirebaseInfoUtils {

    /**
     * 获取firebase的project id
     */
    fun getProjectId(): String? {
        return try {
            FirebaseApp.getInstance()?.options?.projectId
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取firebase的token
     */
    fun getFirebaseToken(): String? {
        var token = SharePreUtils.getInstance()
            .getString(FPushUtil.SHARE_PFS_KEY, null)
        if (TextUtils.isEmpty(token)) {
            try {
                token = FirebaseInstanceId.getInstance().token
            } catch (e: Exception) {
                // The stored null or empty value is then returned as it is.
                e.printStackTrace()
            }
        }
        return token
    }
}
