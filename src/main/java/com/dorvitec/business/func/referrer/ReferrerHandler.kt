/*
 * Sends the install referrer to the server once an activation token exists. handle caches and
 * records the referrer and registers a token listener with Activator. If TokenProvider already
 * reports a token, the listener is removed and the upload happens at once. Otherwise the upload
 * waits for onTokenAvailable. uploadAction posts the cached referrer, stores the current version
 * code on HTTP 200, and records the response code with a formatted timestamp.
 */
package com.dorvitec.business.func.referrer

import android.text.TextUtils
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClientCallback
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

object ReferrerHandler {
    /**
     * Set to null after handle uploads directly, so any later handle call passes null to register
     * and unregister.
     */
    private var mTokenListener: Activator.OnTokenAvailable? = object : Activator.OnTokenAvailable {
        override fun onTokenAvailable(token: String) {
            uploadAction()
        }
    }
    private var localReferrer: String? = null

    fun handle(referrer: String) {
        if (!TextUtils.isEmpty(referrer)) {
            localReferrer = referrer
            wwkk.dp().record(DPConst.PREFIX_COMMERCIAL + DPConst.REFERRER_PREFIX, referrer)
            //注册激活回调
            val activator = Activator.getInstance(wwkk.app().applicationContext)
            activator.registerActivateListener(mTokenListener)
            // When a token is already present, the listener is removed before the direct upload,
            // so this call does not upload through both paths.
            if (TokenProvider.checkToken(wwkk.app())) {
                activator.unregisterActivateListener(mTokenListener)
                mTokenListener = null
                uploadAction()
            }
        }
    }

    private fun uploadAction() {
        val params = hashMapOf(
            StringFog.decrypt("") to localReferrer.orEmpty(),
        )
        wwkk.http().post(StringFog.decrypt(""), params, object : HttpClientCallback<Any>() {
            override fun onResponse(responseCode: Int, responseData: String?) {
                // Only a 200 stores the version code; other codes are still recorded below, while
                // onError records nothing.
                if (responseCode == 200) {
                    SharePreUtils.getInstance().putInt(
                        StringFog.decrypt(""),
                        Utils.getVersionCode(wwkk.app())
                    );
                }
                wwkk.dp().record(
                    StringFog.decrypt(""), hashMapOf(
                        StringFog.decrypt("") to Utils.transferLongToDate(
                            StringFog.decrypt(""),
                            System.currentTimeMillis()
                        ),
                        StringFog.decrypt("") to responseCode
                    )
                )
            }

            override fun onError(e: Exception) {
            }
        })
    }

    fun getLocalReferrer() = localReferrer
}
