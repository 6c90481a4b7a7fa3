/*
 * Reads the device advertising ID from Google Play services on a background thread. Once
 * TokenProvider reports a usable token, it sends the ID to the server in a PUT request. The last
 * accepted value is kept in shared preferences so that an unchanged ID is not sent again.
 * fetchAndUploadGaid drives the flow: it fetches the ID, checkUploadPrecondition compares it with
 * the stored value, uploadGaidInfo performs the request, and the record helpers log each outcome
 * as an event. The object's fields hold state across calls: a busy flag stops overlapping runs,
 * and a failed upload sets a retry flag and a timestamp that checkRetryUpload checks later.
 */
package com.dorvitec.business.func.record.activate

import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 *  检查激活接口以及同步 gaid 信息
 */
internal object GaidUpload {

    /**
     * 上传 gaid 信息的接口地址
     */
    private val URL_AUTH_INFO = StringFog.decrypt(
        ""
    )

    /**
     * sp 中存储上传 gaid 的 key
     */
    private val SP_KEY_UPLOADED_GAID_INFO = StringFog.decrypt("")

    /**
     * 是否需要重试上传
     */
    private var shouldRetryUpload = false

    /**
     * 上一次上传请求时间
     */
    private var lastUploadRequestTime: Long = 0

    /**
     * Google play 获取到的 GaidInfo
     */
    private var sAdvertisingIdInfo: AdvertisingIdClient.Info? = null

    /**
     * 是否正在执行获取 gaid 以及上传 gaid 收信息
     */
    @Volatile
    private var isFetchingOrUploadingGaid: Boolean = false

    /**
     * 不允许上传
     */
    private val DENY_EMPTY = -1

    /**
     * The new ID equals the stored one, so nothing is sent.
     */
    private val DENY_NOT_CHANGE = -2

    /**
     * Limit ad tracking is on; uploadGaidInfo also returns this same value after an IOException.
     */
    private val DENY_USER_LIMIT = -3

    /**
     * 首次上传
     */
    private val ALLOW_FIRST_UPLOAD = 2

    /**
     * 更换上传
     */
    private val ALLOW_CHANGED = 1

    /**
     * 获取 gaid，限制广告追踪时返回空串
     */
    fun getGaid(): String {
        // Until the first fetch has finished the cached info is null, so callers get an empty
        // string.
        if (sAdvertisingIdInfo != null) {
            val id =
                if (sAdvertisingIdInfo!!.isLimitAdTrackingEnabled) "" else sAdvertisingIdInfo!!.id
            return id ?: ""
        }

        return ""
    }

    /**
     * 判断是否可以进行上传信息，如果需要则重新上传
     */
    fun checkRetryUpload() {
        // This flag is set only after an upload that returned a non-zero code, so a run that never
        // uploaded never retries here.
        if (!shouldRetryUpload) {
            return
        }

        //上次执行接口与当前时间相差一小时则重试
        if (lastUploadRequestTime != 0L && System.currentTimeMillis() - lastUploadRequestTime > 3600000L) {
            wwkk.logv(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            // A zero timestamp means no request has been made yet; for example, a failure at time
            // t followed by a call at t plus 3,600,001 ms starts a new fetch.
            fetchAndUploadGaid()
        }
    }

    /**
     * 执行添加以及同步 Gaid 信息
     */
    @Synchronized
    fun fetchAndUploadGaid() {
        // The method is synchronized, so this check and the set below cannot interleave between
        // callers; the flag is then cleared on the worker thread on each exit path that the shown
        // code reaches.
        if (isFetchingOrUploadingGaid) {
            wwkk.logv(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            return
        }

        isFetchingOrUploadingGaid = true

        // The Play services lookup blocks, so it runs off the caller's thread.
        Thread {
            try {
                sAdvertisingIdInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(wwkk.app())
                if (sAdvertisingIdInfo != null) {
                    // The run stops before any upload and records the denial with an empty ID.
                    if (sAdvertisingIdInfo!!.isLimitAdTrackingEnabled) {
                        isFetchingOrUploadingGaid = false
                        recordGAIDFetch("", DENY_USER_LIMIT)
                        return@Thread
                    }

                    wwkk.logv(
                        StringFog.decrypt(""),
                        StringFog.decrypt(
                            "") + sAdvertisingIdInfo?.toString()
                    )

                    val aid = sAdvertisingIdInfo!!.id

                    // The denial is recorded but the flow continues; checkUploadPrecondition then
                    // returns DENY_EMPTY, and the action only clears the busy flag.
                    if (TextUtils.isEmpty(aid)) {
                        recordGAIDFetch("", DENY_EMPTY)
                    }

                    //需要在 token 合法后再执行任务
                    val action = { ->
                        val precondition = checkUploadPrecondition(aid)
                        if (precondition == ALLOW_FIRST_UPLOAD || precondition == ALLOW_CHANGED) {
                            val response =
                                uploadGaidInfo(aid)
                            recordGAIDUpload(response, aid, precondition)

                            // The timestamp is set after every attempted upload, whether it
                            // succeeded or not, and checkRetryUpload measures its one-hour gap
                            // from it.
                            lastUploadRequestTime = System.currentTimeMillis()

                            wwkk.logv(
                                StringFog.decrypt(""),
                                java.lang.String.format(
                                    Locale.US,
                                    StringFog.decrypt(""),
                                    response,
                                    lastUploadRequestTime
                                )
                            )

                            //请求失败时需要重试
                            shouldRetryUpload = response != 0
                        }
                        isFetchingOrUploadingGaid = false
                    }

                    // The action may run at once on this thread if the token is already valid, or
                    // later from the activation listener when a token arrives.
                    TokenProvider.tokenValidAction(object :
                        TokenProvider.TokenValidActionCallBack {
                        override fun onSuccess() {
                            action()
                        }
                    })
                } else {
                    isFetchingOrUploadingGaid = false
                }
            } catch (e: Exception) {
                // Any exception from the lookup or the token check ends the run and clears the
                // busy flag, so a later call can start again.
                isFetchingOrUploadingGaid = false
                e.printStackTrace()
            }
        }.start()
    }


    /**
     * Compares the new ID with the stored one: with stored A and new B the result is ALLOW_CHANGED
     * (1); with stored A and new A it is DENY_NOT_CHANGE (-2); with nothing stored it is
     * ALLOW_FIRST_UPLOAD (2); and with empty input it is DENY_EMPTY (-1).
     */
    private fun checkUploadPrecondition(gaid: String): Int {
        if (TextUtils.isEmpty(gaid)) {
            wwkk.logv(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            return DENY_EMPTY
        }

        var uploaded = SharePreUtils.getInstance().getString(SP_KEY_UPLOADED_GAID_INFO, null)

        if (TextUtils.isEmpty(uploaded)) {
            return ALLOW_FIRST_UPLOAD
        }

        if (gaid == uploaded) {
            wwkk.logv(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            return DENY_NOT_CHANGE
        }

        return ALLOW_CHANGED
    }

    /**
     * 接口上传 Gaid 信息
     */
    private fun uploadGaidInfo(gaid: String): Int {
        // The configured address is a format pattern that is filled in with the current domain.
        val formatUrl = String.format(Locale.US, URL_AUTH_INFO, DavinciHelper.getDomain())

        val jsonMap = HashMap<String, String>()
        jsonMap[StringFog.decrypt("")] = gaid

        val requestBody = RequestBody.create(
            MediaType.parse(StringFog.decrypt("")),
            JsonTools.getGson().toJson(jsonMap)
        )

        val request = Request.Builder().url(formatUrl)
            .addHeader(
                StringFog.decrypt(""),
                StringFog.decrypt("") + wwkk.getToken()
            )
            .put(requestBody).build()

        // With no client available, the method returns -5 without sending anything.
        val okHttpClient = HttpClient.getClient()
        if (okHttpClient == null) {
            wwkk.loge(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            return -5
        }

        val call = okHttpClient.newCall(request)

        try {
            val response = call.execute()
            // A response with no body returns -1.
            val body = response.body() ?: return -1

            val responseMsg = body.string()
            val jsonObject =
                JSONObject(responseMsg)

            // A missing code field counts as -2, so only an explicit 0 is treated as success.
            val code = jsonObject.optInt(StringFog.decrypt(""), DENY_NOT_CHANGE)

            if (code == 0) {
                wwkk.logv(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                // The ID is stored only on code 0, so the next check with the same ID returns
                // DENY_NOT_CHANGE; any other result leaves the old value in place, and the same ID
                // can be sent again.
                SharePreUtils.getInstance().putString(
                    SP_KEY_UPLOADED_GAID_INFO,
                    gaid
                )
            }

            return code
        } catch (e: IOException) {
            e.printStackTrace()
            return DENY_USER_LIMIT
        } catch (e: JSONException) {
            e.printStackTrace()
            return -4
        }
    }

    /**
     * 设置激活信息
     */
    internal fun setActivateWithGaid(gaid: String) {
        // This writes the same key that checkUploadPrecondition reads, so a later fetch of the
        // same ID is not uploaded.
        SharePreUtils.getInstance().putString(SP_KEY_UPLOADED_GAID_INFO, gaid)
    }

    internal fun recordGAIDUpload(
        response: Int,
        gaid: String,
        actionType: Int
    ) {
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = gaid
        params[StringFog.decrypt("")] = response
        // This holds the retry flag as it was before the current upload, because
        // fetchAndUploadGaid updates the flag only after calling this method.
        params[StringFog.decrypt("")] = shouldRetryUpload
        params[StringFog.decrypt("")] = actionType
        record(DPConst.GAID_UPLOAD_REQUEST, params)
    }

    internal fun recordGAIDFetch(gaid: String, denyCode: Int) {
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = gaid
        params[StringFog.decrypt("")] = denyCode
        record(DPConst.GAID_UPLOAD_PRECONDITION, params)
    }

    private fun record(event: String, params: Map<String, Any>?) {
        // init is called before every event rather than once.
        wwkk.dp().init();
        wwkk.dp().recordNoFireBase(event, params)
    }

}
