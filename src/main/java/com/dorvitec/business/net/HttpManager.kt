/*
 * Declares the requests behind wwkk.http(): POST and GET with a parameter map, each reporting to
 * an HttpClientCallback. There are ByHttp variants, a POST that takes an explicit token, and
 * funcGet, which needs only an id.
 */
package com.dorvitec.business.net

import com.dorvitec.business.net.okhttp.HttpClientCallback

/**
 * HTTP to the account's server, with the common parameters added; behind wwkk.http().
 */
interface HttpManager {
    fun post(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>)

    /**
     * This variant takes the token as an argument, where the other methods take none.
     */
    fun post(url: String, params: Map<String, Any>, token: String, callback: HttpClientCallback<*>)

    fun postByHttp(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>)

    fun get(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>)

    fun getByHttp(url: String, params: Map<String, Any>, callback: HttpClientCallback<*>)

    fun funcGet(id: Int, callback: HttpClientCallback<*>)
}
