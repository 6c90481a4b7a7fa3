/*
 * Installs an account-specific SSL socket factory and trust manager on an OkHttp builder when
 * TrustUtils holds account metadata.
 */
package com.dorvitec.business.utils

import com.cloud.basic.utils.SecurityUtils
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object OkHttpBuilderHelper{
    
    /**
     * Returns true without touching the builder when there is no metadata. Returns false when the
     * factory throws SSLException, comes back null, or the cached trust manager is not an
     * X509TrustManager. Otherwise it sets both on the builder and returns true.
     */
    fun addSslSocketFactory(builder:OkHttpClient.Builder): Boolean {
        if(TrustUtils.metaFromAccount==null) return true
        val metaFromAccount = TrustUtils.metaFromAccount ?: return false
        var sslSocketFactory: SSLSocketFactory? = null
        try {
             sslSocketFactory = SecurityUtils.getSSLSocketFactory(metaFromAccount, true)
        } catch (e: SSLException) {
            return false
        }
        val x509TrustManager = SecurityUtils.getTrustManagerFromCache(metaFromAccount)
        return if (null != sslSocketFactory && x509TrustManager is X509TrustManager) {
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager)
            true
        } else {
            false
        }
    }

}
