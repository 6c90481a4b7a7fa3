/*
 * notifyError and notifyResponse post onError and onResponse to the main looper, so subclasses
 * handle results on the main thread whatever thread OkHttp calls from.
 */
package com.dorvitec.business.net.okhttp

import android.os.Handler
import android.os.Looper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpClientCallback<T> {
    abstract fun onResponse(responseCode: Int, responseData: String?)
    abstract fun onError(e: Exception)

    fun notifyError(e: Exception) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { onError(e) }
    }

    fun notifyResponse(responseCode: Int, responseData: String?) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { onResponse(responseCode, responseData) }
    }

    val responseType: Type
        get() {
            val superClass = javaClass.genericSuperclass
            // Works only for a subclass that directly extends this class with a concrete type
            // argument; otherwise the cast throws.
            return (superClass as ParameterizedType).actualTypeArguments[0]
        }
}
