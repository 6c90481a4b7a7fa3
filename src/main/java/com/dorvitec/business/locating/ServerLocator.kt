/*
 * Picks the server region (US, EU or AP) the app talks to and resolves that region's host, ports
 * and CDN host through an assist object supplied at startup. The region is taken from the stored
 * value in Settings, then from the country prefix of the mobile network code, then from the device
 * locale, and falls back to US. In debug mode, any non-null debug value from the assist replaces
 * the computed one. initialize must be called before any lookup; the address and port getters use
 * sAssist!! without checkInit, so calling them earlier throws a NullPointerException instead.
 */
package com.dorvitec.business.locating

import android.text.TextUtils

import com.yz.fortune.runner.StringFog

import java.util.Arrays

object ServerLocator {
    /**
     * Null until initialize runs, then read by every lookup.
     */
    private var sAssist: AbsServerLocatorAssist? = null

    @JvmStatic
    val serverAddress: String
        get() = getServerAddress(getServerRegion(true))

    @JvmStatic
    val CDNServerAddress: String
        get() = getCDNServerAddress(getServerRegion(true))

    private val mncNetwork: String
        get() {
            checkInit()
            var result = NetworkUtils.getMncNetwork(sAssist!!.getContext())
            if (sAssist!!.isDebugMode) {
                result = getDebugValue(sAssist!!.getDebugMnc(), result) as String
            }

            return result
        }

    private val locale: String
        get() {
            checkInit()
            var locale = NetworkUtils.getLocale(sAssist!!.getContext())
            if (sAssist!!.isDebugMode) {
                locale = getDebugValue(sAssist!!.getDebugLocale(), locale) as String
            }

            return locale
        }

    private val serverRegionByMnc: Region?
        get() {
            var region: Region ?= null

            if (!TextUtils.isEmpty(mncNetwork)) {
                // Only a network code that matches the pattern and lies within the length bounds
                // is used; its first MCC_LENGTH characters are taken as the country code.
                if (mncNetwork.matches(StringFog.decrypt("").toRegex()) && mncNetwork.length >= Constants.MNC_NETWORK_MIN_LENGTH && mncNetwork.length <= Constants.MNC_NETWORK_MAX_LENGTH) {
                    val mcc = mncNetwork.substring(0, Constants.MCC_LENGTH)
                    // binarySearch needs MCC_EU and MCC_AP to be sorted. EU is checked before AP,
                    // and a valid code in neither list maps to US.
                    region = if (Arrays.binarySearch(Constants.MCC_EU, mcc) >= 0) {
                        Region.EU
                    } else if (Arrays.binarySearch(Constants.MCC_AP, mcc) >= 0) {
                        Region.AP
                    } else {
                        Region.US
                    }
                }
            }

            return region
        }

    private val serverRegionByLocale: Region?
        get() {
            var region: Region ?= null

            if (!TextUtils.isEmpty(locale)) {
                // This uses the same sorted-array rule as the MCC lookup. A non-empty locale in
                // neither list yields US; only an empty locale yields null.
                region = if (Arrays.binarySearch(
                        Constants.LOCALE_EU,
                        locale
                    ) >= 0
                ) {
                    Region.EU
                } else if (Arrays.binarySearch(
                        Constants.LOCALE_AP,
                        locale
                    ) >= 0
                ) {
                    Region.AP
                } else {
                    Region.US
                }
            }

            return region
        }

    @JvmStatic
    fun initialize(assist: AbsServerLocatorAssist?) {
        // Passing null is rejected. A later call replaces the assist set earlier.
        if (assist == null) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        } else {
            sAssist = assist
        }
    }

    private fun checkInit() {
        if (sAssist == null) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
    }

    @JvmStatic
    fun getServerAddress(region: Region): String {
        var address = sAssist!!.getServerAddress(region).serverAddress
        if (sAssist!!.isDebugMode) {
            address = getDebugValue(
                sAssist!!.getDebugServerAddress(region),
                address
            ) as String
        }

        return address
    }

    @JvmStatic
    fun getServerPort(isHttps: Boolean): Int {
        return getServerPort(getServerRegion(true), isHttps)
    }

    @JvmStatic
    fun getServerPort(region: Region, isHttps: Boolean): Int {
        val address = sAssist!!.getServerAddress(region)
        // The port is chosen by scheme, and the debug override is looked up for the same region
        // and scheme.
        var port =
            if (isHttps) address.httpsPort else address.httpPort
        if (sAssist!!.isDebugMode) {
            port = getDebugValue(
                sAssist!!.getDebugServerPort(
                    region,
                    isHttps
                ), port
            ) as Int
        }

        return port
    }

    @JvmStatic
    fun getFullServerAddress(isSecure: Boolean): String {
        return getFullServerAddress(getServerRegion(true), isSecure)
    }

    @JvmStatic
    fun getFullServerAddress(region: Region, isSecure: Boolean): String {
        // Debug overrides reach the formatted result through getServerAddress and getServerPort.
        val protocol = StringFog.decrypt(if (isSecure) "" else "")
        val address = getServerAddress(region)
        val port = getServerPort(region, isSecure)
        return String.format(StringFog.decrypt(""), protocol, address, port)
    }

    @JvmStatic
    fun getCDNServerAddress(region: Region): String {
        var address = sAssist!!.getServerAddress(region).cdnServerAddress
        if (sAssist!!.isDebugMode) {
            address = getDebugValue(
                sAssist!!.getDebugCDNServerAddress(region),
                address
            ) as String
        }

        return address
    }

    @JvmStatic
    fun getServerRegion(onlyTheStored: Boolean): Region {
        checkInit()
        var region: Region ?= null
        // When this is false, the stored region is skipped and the region is detected again from
        // the MNC and the locale.
        if (onlyTheStored) {
            val regionStored = Settings.getServerRegion(sAssist!!.getContext(), Constants.SERVER_REGION_UNKNOWN)
            region = convertServerRegion(regionStored)
        }

        if (region == null) {
            region = serverRegionByMnc
        }

        if (region == null) {
            region = serverRegionByLocale
        }

        if (region == null) {
            region = Region.US
        }

        // The debug region is applied after all fallbacks, so it wins even over a stored region.
        if (sAssist!!.isDebugMode) {
            region = getDebugValue(sAssist!!.getDebugServerRegion(), region) as Region
        }

        return region
    }

    @JvmStatic
    fun recordServerRegion(useServerRegionStored: Boolean) {
        checkInit()
        // The region is written only when nothing is stored yet or when the caller asks to
        // re-detect. With useServerRegionStored false, the stored value is overwritten by the MNC
        // or locale result.
        if (Settings.getServerRegion(
                sAssist!!.getContext(),
                Constants.SERVER_REGION_UNKNOWN
            ) == Constants.SERVER_REGION_UNKNOWN || !useServerRegionStored
        ) {
            val regionStored: Int = getServerRegion(useServerRegionStored).region
            Settings.setServerRegion(
                sAssist!!.getContext(),
                regionStored
            )
        }
    }

    /**
     * A code that matches none of the three regions, for example the unknown default, returns
     * null, so getServerRegion moves on to detection.
     */
    private fun convertServerRegion(region: Int): Region? {
        return if (region == Region.US.region) {
            Region.US
        } else if (region == Region.EU.region) {
            Region.EU
        } else region?.let { if (it == Region.AP.region) Region.AP else null }
    }

    // A value set for debugging takes precedence over the computed one
    private fun getDebugValue(debugValue: Any?, defaultValue: Any?): Any? {
        return debugValue ?: defaultValue
    }
}
