/*
 * Builds requests through two private helpers, doPost and doGet. They merge common device values
 * (country code, locale and a prefix of the SIM operator code) with the caller's map, put the
 * domain from DavinciHelper before the path, and pass the result to HttpClient. The public
 * overloads differ only in the isHttps flag and, for post, an optional token. registerInstance
 * creates one instance lazily and publishes it to wwkk.Ext.httpManager.
 */
package com.dorvitec.business.net

import android.text.TextUtils

import com.dorvitec.business.locating.Constants
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.net.okhttp.HttpClientCallback
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class HttpManagerImpl private constructor() : HttpManager {

    override fun post(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>) {
        doPost(url, params, callback, true, null)
    }

    override fun post(url: String, params: Map<String, Any>, token: String, callback: HttpClientCallback<*>) {
        doPost(url, params, callback, true, token)
    }

    override fun postByHttp(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>) {
        doPost(url, params, callback, false, null)
    }


    private fun doPost(
        urlRoot: String,
        params: Map<String, Any>?,
        callback: HttpClientCallback<*>,
        isHttps: Boolean,
        token: String?
    ) {
        val root: String = DavinciHelper.getDomain() ?: ""
        wwkk.loge(StringFog.decrypt(""))
        val allParams: MutableMap<String, Any> = HashMap()
        // A failure reading device data is only printed; the values already gathered stay in the
        // map and the request still goes out.
        try {
            /*国家编号*/
            allParams[StringFog.decrypt("")] = Utility.getCountryCode(wwkk.app())
            /*国家编号+语言*/
            allParams[StringFog.decrypt("")] = Utility.getLocale(wwkk.app())
            /*运营商编号*/
            val mncSim = Utility.getMncSim(wwkk.app())
            // Stored only for values of at least five characters, and only the first
            // Constants.MCC_LENGTH characters are kept.
            if (!TextUtils.isEmpty(mncSim) && mncSim.length >= 5) {
                allParams[StringFog.decrypt("")] = mncSim.substring(0, Constants.MCC_LENGTH)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //加其他公共参数到这里。。。。。
        if (params != null) {
            // Merged last, so a caller key equal to a common key replaces the common value.
            allParams.putAll(params)
        }
        val url =
            if (isHttps) StringFog.decrypt("") + root + StringFog.decrypt("") + urlRoot
            else StringFog.decrypt("") + root + StringFog.decrypt("") + urlRoot
        // A null or empty token falls back to wwkk.getToken(), so post(url, params, "", cb) sends
        // the same token as post(url, params, cb).
        val userToken: String = if (TextUtils.isEmpty(token)) {
            wwkk.getToken()
        } else {
            token!!
        }
        wwkk.loge(StringFog.decrypt("") + allParams)
        HttpClient.post(url, allParams, userToken, callback)
    }

    override fun get(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>) {
        doGet(url, params, callback, true)
    }

    override fun getByHttp(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>) {
        doGet(url, params, callback, false)
    }

    private fun doGet(
        urlRoot: String,
        params: Map<String, Any>?,
        callback: HttpClientCallback<*>,
        isHttps: Boolean
    ) {
        val root: String = DavinciHelper.getDomain() ?: ""
        wwkk.loge(StringFog.decrypt(""))
        // Unlike doPost, the device lookups below are not inside try/catch, so an exception from
        // Utility reaches the caller of get or getByHttp.
        val allParams: MutableMap<String, Any> = HashMap()

        /*国家编号*/
        allParams[StringFog.decrypt("")] = Utility.getCountryCode(wwkk.app())
        /*国家编号+语言*/
        allParams[StringFog.decrypt("")] = Utility.getLocale(wwkk.app())
        /*运营商编号*/
        val mncSim = Utility.getMncSim(wwkk.app())

        if (!TextUtils.isEmpty(mncSim) && mncSim.length >= 5) {
            allParams[StringFog.decrypt("")] = mncSim.substring(0, Constants.MCC_LENGTH)
        }

        //加其他公共参数到这里。。。。。
        if (params != null) {
            allParams.putAll(params)
        }

        val url =
            if (isHttps) StringFog.decrypt("") + root + StringFog.decrypt("") + urlRoot
            else StringFog.decrypt("") + root + StringFog.decrypt("") + urlRoot
        // GET has no token parameter and always sends wwkk.getToken().
        val token: String = wwkk.getToken()
        wwkk.loge(StringFog.decrypt("") + allParams)
        HttpClient.get(url, allParams, token, callback)
    }


    /**
     * Sends id as the only caller parameter to a fixed decrypted path through get, so the isHttps
     * branch is used.
     */
    override fun funcGet(id: Int, callback: HttpClientCallback<*>) {
        val params: MutableMap<String, Any> = HashMap()
        params[StringFog.decrypt("")] = id
        get(StringFog.decrypt(""), params, callback)
    }

    companion object {
        @Volatile
        private var instance: HttpManagerImpl? = null

        fun registerInstance() {
            // Double-checked locking: the volatile field makes the instance visible across
            // threads, and every call reassigns the same instance to wwkk.Ext.httpManager.
            wwkk.Ext.httpManager = instance ?: synchronized(this) {
                instance ?: HttpManagerImpl().also { instance = it }
            }
        }
    }
}
