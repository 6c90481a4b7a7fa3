/*
 * Wraps OkHttp for asynchronous GET and POST calls. buildRequest turns a URL, an optional query
 * map, an optional JSON body and an optional token into a Request, getClient picks the client, and
 * getCallBack adapts OkHttp's callback to HttpClientCallback. GET parameters go into the URL via
 * generateParams, while POST parameters are serialized to JSON with Gson.
 */
package com.dorvitec.business.net.okhttp

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dorvitec.business.utils.OkHttpBuilderHelper
import com.yz.fortune.runner.StringFog

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object HttpClient {
    private val JSON = MediaType.parse(StringFog.decrypt(""))
    private val defaultSslOkHttpClient: OkHttpClient =
        OkHttpClient.Builder().build()
    /**
     * Stays null when OkHttpBuilderHelper.addSslSocketFactory returns false; every call with
     * isSafe true then fails through the callback with IllegalStateException.
     */
    private var customSslOkHttpClient: OkHttpClient? = null

    init {
        val okHttpBuilder = OkHttpClient.Builder()
        if (OkHttpBuilderHelper.addSslSocketFactory(okHttpBuilder)) {
            customSslOkHttpClient = okHttpBuilder.build()
        }
    }

    fun getClient(isSafe: Boolean = true): OkHttpClient? {
        return if (isSafe) customSslOkHttpClient else defaultSslOkHttpClient
    }

    fun get(
        url: String,
        queries: Map<String, Any>,
        token: String?,
        callback: HttpClientCallback<*>?,
        isSafe: Boolean = true
    ) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.notifyError(IllegalArgumentException(StringFog.decrypt("")))
            return
        }
        val okHttpRequest = buildRequest(url, queries, null, token)
        // enqueue returns Unit, so the elvis branch runs only when getClient returns null.
        getClient(isSafe)?.newCall(okHttpRequest)?.enqueue(getCallBack(callback))
            ?: callback?.notifyError(IllegalStateException(StringFog.decrypt("")))
    }

    fun post(
        url: String,
        params: Any,
        token: String?,
        callback: HttpClientCallback<*>?,
        isSafe: Boolean = true
    ) {
        if (TextUtils.isEmpty(url) && callback != null) {
            callback.notifyError(IllegalArgumentException(StringFog.decrypt("")))
            return
        }
        val gson = Gson()
        // The whole params object is serialized, so a Map becomes a JSON object with one field per
        // entry.
        val jsonParams = gson.toJson(params)
        val okHttpRequest = buildRequest(url, null, RequestBody.create(JSON, jsonParams), token)

        getClient(isSafe)?.newCall(okHttpRequest)?.enqueue(getCallBack(callback))
            ?: callback?.notifyError(IllegalStateException(StringFog.decrypt("")))
    }

    private fun buildRequest(
        url: String,
        queries: Map<String, Any>?,
        body: RequestBody?,
        token: String?
    ): Request {
        val builder = Request.Builder()
        if (queries != null) {
            // POST passes null queries and keeps the URL as given; GET always passes its map.
            builder.url(url + generateParams(queries))
        } else {
            builder.url(url)
        }
        // The header is added only for a non-empty token, with a decrypted prefix placed before
        // the token text.
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader(StringFog.decrypt(""), "${StringFog.decrypt("")}$token")
        }
        // With no body the builder keeps OkHttp's default GET method.
        body?.apply { builder.post(this) }
        return builder.build()
    }

    private fun getCallBack(callback: HttpClientCallback<*>?): Callback {
        return object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.notifyError(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // Without a callback the response is closed so its connection is released, and
                // nothing else happens.
                callback ?: return response.close()
                val code = response.code()
                // Only status 200 with a body delivers the body text; any other status, such as
                // 404, is reported as notifyResponse(code, null) after closing the response.
                if (code == 200 && response.body() != null) {
                    val string: String? = response.body()?.string()
                    try {
                        callback.notifyResponse(code, string)
                    } catch (e: JsonSyntaxException) {
                        callback.notifyError(e)
                    }

                } else {
                    response.close()
                    callback.notifyResponse(code, null)
                }
            }
        }
    }

    /**
     * Entries with null values are skipped by appendParam, so the map {a=1, b=null} contributes
     * only the a pair.
     */
    private fun generateParams(params: Map<String, Any>): String {
        val builder = StringBuilder()
        for ((key, value) in params) {
            appendParam(builder, key, value)
        }
        // Swap the leading separator of the first pair for the query start
        if (params.size > 0) {
            builder.replace(0, 1, StringFog.decrypt(""))
        }
        return builder.toString()
    }

    private fun appendParam(b: StringBuilder?, key: String?, value: Any?) {
        if (b != null && value != null) {
            b.append(StringFog.decrypt(""))
            b.append(key)
            b.append(StringFog.decrypt(""))
            b.append(value)
        }
    }
}
