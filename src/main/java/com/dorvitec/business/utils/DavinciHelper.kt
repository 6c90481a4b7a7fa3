/*
 * Works out the server host, scheme and port for requests. getDomainUri() picks, in order, a
 * non-empty custom server saved in shared preferences, then the account's davinci domain unless it
 * is empty or equals DEFAULT_FIELD, then the ServerLocator address, each passed through
 * checkAndFixUrlScheme. getScheme(), getServerPort() and useHttps() repeat that choice on every
 * call, so they follow preference and account changes.
 */
package com.dorvitec.business.utils

import android.net.Uri
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.config.ServerLocatorAssist
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

object DavinciHelper
{
    private val DEFAULT_FIELD = StringFog.decrypt("")
    private val PROTOCOL_TYPE_HTTP = StringFog.decrypt("")
    private val PROTOCOL_TYPE_HTTPS = StringFog.decrypt("")
    private val SCHEME_HTTP = StringFog.decrypt("")
    private val SCHEME_HTTPS = StringFog.decrypt("")

    private val HTTP_PORT=80
    private val HTTPS_PORT=443

    val WKBASE_DEBUG_CUSTOM_SERVER = StringFog.decrypt("")
    
    fun getDomain(): String?
    {
        // Any failure while building the URI is reported to Crashlytics and replaced by the raw
        // ServerLocator address; a URI without a host returns null.
        return try {
            getDomainUri().host
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            ServerLocator.serverAddress
        }
    }
    private fun getDomainUri(): Uri 
    {
        val customServer = SharePreUtils.getInstance().getString(WKBASE_DEBUG_CUSTOM_SERVER, "")
        if(customServer?.isNotEmpty() == true)
        {
            return Uri.parse(checkAndFixUrlScheme(customServer))
        }

        val serverAddress = getServerAddressSafely()
        val bean = wwkk.account().davinci
        var uri: Uri
        if (null == bean || TextUtils.isEmpty(bean.domain) || DEFAULT_FIELD == bean.domain)
            uri = Uri.parse(checkAndFixUrlScheme(serverAddress))
        else
            uri = Uri.parse(checkAndFixUrlScheme(bean.domain!!))
        return uri
    }

    fun getScheme(): String
    {
        return if (useHttps()) PROTOCOL_TYPE_HTTPS else PROTOCOL_TYPE_HTTP
    }

    fun getSspstatUrl(): String
    {
        // Only a non-empty host parsed from the account's sspstat URL replaces the server address,
        // so any path or port in that URL is dropped.
        var result = getServerAddressSafely()
        val bean = wwkk.account().davinci
        if (null != bean && !TextUtils.isEmpty(bean.sspstatUrl) && DEFAULT_FIELD != bean.sspstatUrl)
        {
            val host = Uri.parse(checkAndFixUrlScheme(bean.sspstatUrl!!)).host
            if (!TextUtils.isEmpty(host))
                result = host!!
        }
        return result
    }

    private fun getServerAddressSafely(): String 
    {
        return try {
            ServerLocator.serverAddress
        } catch (e: IllegalArgumentException) {
            ServerLocator.initialize(ServerLocatorAssist())
            ServerLocator.serverAddress
        }
    }

    fun getServerPort(useHttps: Boolean): Int
    {
        val uri = getDomainUri()
        // Uri gives -1 when no port is written, so a URI without a port and useHttps true yields
        // 443; an explicit port wins regardless of the flag.
        return if (uri.port == -1) if (useHttps) HTTPS_PORT else HTTP_PORT else uri.port
    }

    fun useHttps(): Boolean
    {
        val scheme = getDomainUri().scheme
        // A missing scheme counts as HTTPS.
        return scheme.isNullOrEmpty() || scheme.startsWith(SCHEME_HTTPS)
    }

    private fun checkAndFixUrlScheme(url: String): String
    {
        return when {
            // A URL with neither prefix gets PROTOCOL_TYPE_HTTPS prepended, so a bare host is
            // treated as HTTPS.
            url.startsWith(PROTOCOL_TYPE_HTTP) -> {
                url
            }
            url.startsWith(PROTOCOL_TYPE_HTTPS) -> {
                url
            }
            else -> "${PROTOCOL_TYPE_HTTPS}$url"
        }
    }
}
