/*
 * Reads the install referrer once per app version. setup connects an InstallReferrerClient with
 * this object as its listener. The setup-finished callback then fetches the referrer details and
 * caches the referrer string. A non-empty value is passed to ReferrerHandler and recorded with its
 * click and install-begin timestamps, and the connection is closed afterwards. The client and the
 * cached referrer are singleton state, so getInstallReferrer returns null until the callback has
 * run with an OK response.
 */
package com.dorvitec.business.func.referrer

import android.content.Context
import android.text.TextUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

object InstallReferrer : InstallReferrerStateListener {
    @JvmField
    val SP_KEY_LAST_RECORDED_INSTALL_REFERRER_VERSION = StringFog.decrypt("")

    /**
     * Kept so the asynchronous callback can query, and then close, the same connection that setup
     * opened.
     */
    private var installReferrerClient: InstallReferrerClient? = null
    private var installReferrer: String? = null

    fun setup(context: Context) {
        val lastVersionCode =
            SharePreUtils.getInstance(context).getInt(SP_KEY_LAST_RECORDED_INSTALL_REFERRER_VERSION, 0)
        // Nothing stored yields the default 0, which only matches a version code of 0, so a fresh
        // install goes on to connect.
        if (Utils.getVersionCode(context) == lastVersionCode) {
            wwkk.loge(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }

        // Built on the application context so the singleton never keeps a caller's Activity; if
        // startConnection throws, the error is logged and the client stays assigned.
        installReferrerClient = InstallReferrerClient.newBuilder(context.applicationContext).build().apply {
            try {
                startConnection(this@InstallReferrer)
            } catch (e: Exception) {
                wwkk.loge(StringFog.decrypt(""), StringFog.decrypt("")+e.message)
                e.printStackTrace()
            }
        }
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + responseCode)
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                try {
                    // Reading the referrer details can throw if the service connection has
                    // dropped, hence the surrounding try.
                    val response = installReferrerClient?.installReferrer
                    if (response != null) {
                        // referrer 数据
                        val referrer = response.installReferrer
                        // referrer 点击时间
                        val referrerClickTimestampSeconds = response.referrerClickTimestampSeconds
                        // 安装开始时间
                        val installBeginTimestampSeconds = response.installBeginTimestampSeconds
                        installReferrer = referrer
                        // An empty referrer is still cached, but it is neither handled nor
                        // recorded.
                        if (!TextUtils.isEmpty(referrer)) {
                            ReferrerHandler.handle(referrer)
                            wwkk.dp().record(
                                DPConst.PREFIX_COMMERCIAL + DPConst.INSTALL_REFERRER_PREFIX, hashMapOf(
                                    StringFog.decrypt("") to referrer,
                                    StringFog.decrypt("") to referrerClickTimestampSeconds,
                                    StringFog.decrypt("") to installBeginTimestampSeconds
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Runs for every response code, failures included, so each setup makes exactly one attempt
        // before the connection is released.
        installReferrerClient?.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
        // 服务意外断开
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun getInstallReferrer() = installReferrer
}
