/*
 * Abstract hook for locating servers. Subclasses must supply a Context and an IServerAddress for
 * each Region. Every debug override (addresses, port by region and MQTT flag, region, mnc, locale)
 * returns null by default, and isDebugMode is false, so nothing changes unless a subclass opts in.
 */
package com.dorvitec.business.locating

import android.content.Context

abstract class AbsServerLocatorAssist {
    abstract fun getContext(): Context
    abstract fun getServerAddress(region: Region): IServerAddress
    open fun getDebugServerAddress(region: Region) : String? {
        return null
    }

    open fun getDebugCloudInputServerAddress(region: Region) : String? {
        return null
    }

    open fun getDebugCDNServerAddress(region: Region): String?{
        return null
    }

    open fun getDebugStaticServerAddress(region: Region): String?{
        return null
    }
    open fun getDebugServerPort(region: Region, isMQTT: Boolean): Int? {
        return null
    }

    open fun getDebugServerRegion(): Int? {
        return null
    }

    open fun getDebugMnc(): String? {
        return null
    }

    open fun getDebugLocale(): String? {
        return null
    }

    open val isDebugMode: Boolean
        get() = false
}
