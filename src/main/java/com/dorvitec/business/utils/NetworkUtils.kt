/*
 * Reports the device's network situation as the first non-loopback IPv4 address of any interface,
 * or as a coarse connection class given as an Int code. getNetworkState does the core work. It
 * checks the active network first, then Wi-Fi, then mobile, and maps the mobile subtype to 2G, 3G
 * or 4G. getNetworkStateDisplayName turns that code into a label and isWifi turns it into a flag.
 * Both call getNetworkState afresh, so each call queries the ConnectivityManager again and no
 * state is kept between calls.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.yz.fortune.runner.StringFog
import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {


    /**
     * 获取本机ip 如192.168.3.30
     */
    fun getIpAddressString(): String {
        // Any exception while enumerating interfaces is printed and swallowed, and the method then
        // returns an empty string, the same result as finding no address at all.
        try {
            // If the system reports no interfaces this enumeration is null, so the loop below
            // throws and the catch leads to the empty-string result.
            val interfaces = NetworkInterface
                .getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val ni = interfaces
                    .nextElement()
                val enumIpAddr = ni
                    .inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr
                        .nextElement()
                    // IPv6 and loopback addresses are skipped, and the first remaining IPv4
                    // address in enumeration order wins, so with several active interfaces the
                    // result depends on the order the system lists them.
                    if (inetAddress is Inet4Address && !inetAddress.isLoopbackAddress) {
                        return inetAddress.getHostAddress()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Network is not available.
     */
    val NETWORK_NONE = 0

    /**
     * Current network is wifi.
     */
    val NETWORK_WIFI = 1

    /**
     * Current network is mobile network 2G.
     */
    val NETWORK_2G = 2

    /**
     * Current network is mobile network 3G.
     */
    val NETWORK_3G = 3

    /**
     * Current network is mobile network 4G.
     */
    val NETWORK_4G = 4

    /**
     * Current network is a mobile network.
     */
    val NETWORK_MOBILE = 5

    /**
     * Gets the Network state.
     *
     *
     * Requires Permission:
     * [Manifest.permission.ACCESS_NETWORK_STATE].
     *
     * @return one of the NETWORK_* codes
     */
    fun getNetworkState(context: Context): Int {
        val manager = context.getSystemService(StringFog.decrypt("")) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        // No active network, or one reported as unavailable, ends here before Wi-Fi or mobile are
        // examined.
        if (networkInfo == null || !networkInfo.isAvailable) return NETWORK_NONE

        // Wi-Fi is checked before mobile, so a device with both up reports NETWORK_WIFI, and a
        // Wi-Fi link still CONNECTING already counts as Wi-Fi.
        val networkInfoWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfoWifi != null) {
            val state = networkInfoWifi.state
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING
                ) {
                    return NETWORK_WIFI
                }
            }
        }

        val networkInfoMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (networkInfoMobile != null) {
            val state = networkInfoMobile.state
            val typeName = networkInfoMobile.subtypeName
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING
                ) {
                    // The subtype is read from the active network, not from networkInfoMobile; for
                    // example, EDGE gives 2, HSPA gives 3 and LTE gives 4.
                    when (networkInfo.subtype) {
                        TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT -> return NETWORK_2G
                        TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> return NETWORK_3G
                        // Any subtype not listed falls to the else branch, which returns
                        // NETWORK_3G when subtypeName matches one of three decoded names ignoring
                        // case, and NETWORK_MOBILE otherwise.
                        TelephonyManager.NETWORK_TYPE_LTE -> return NETWORK_4G
                        else -> return if (!typeName.equals(StringFog.decrypt(""), ignoreCase = true)
                            && !typeName.equals(StringFog.decrypt(""), ignoreCase = true)
                            && !typeName.equals(StringFog.decrypt(""), ignoreCase = true)
                        ) {
                            NETWORK_MOBILE
                        } else {
                            NETWORK_3G
                        }
                    }
                }
            }
        }
        // Reached when a network is active but neither Wi-Fi nor mobile is connected or
        // connecting, for example on another transport.
        return NETWORK_NONE
    }

    /**
     * 获取网络类型
     * @return 网络类型名称
     */
    fun getNetworkStateDisplayName(context: Context): String {
        // Each code maps to its own decoded label; the final else covers codes outside 0 to 5,
        // which getNetworkState never returns.
        val code = getNetworkState(context)
        return if (code == NETWORK_2G) {
            StringFog.decrypt("")
        } else if (code == NETWORK_3G) {
            StringFog.decrypt("")
        } else if (code == NETWORK_4G) {
            StringFog.decrypt("")
        } else if (code == NETWORK_WIFI) {
            StringFog.decrypt("")
        } else if (code == NETWORK_MOBILE) {
            StringFog.decrypt("")
        } else if (code == NETWORK_NONE) {
            StringFog.decrypt("")
        } else {
            StringFog.decrypt("")
        }
    }

    /**
     * True only when getNetworkState reports Wi-Fi, which includes a Wi-Fi connection that is
     * still CONNECTING.
     */
    fun isWifi(context: Context): Boolean {
        val state=getNetworkState(context)
        return state== NETWORK_WIFI
    }
}
