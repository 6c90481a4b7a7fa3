package com.dorvitec.business.utils

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The device facts that go with every request to the server.
 */
object Utility {
    /** The country of the SIM, else of the network, else of the locale, upper case. */
    @JvmStatic
    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = tm?.simCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: tm?.networkCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: context.resources.configuration.locales[0].country
        return country.uppercase()
    }

    /** The language and country of the locale, such as en_US. */
    @JvmStatic
    fun getLocale(context: Context): String = context.resources.configuration.locales[0].toString()

    /** The MCC and MNC of a ready SIM, or "". */
    @JvmStatic
    fun getMncSim(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return ""
        return if (tm.simState == TelephonyManager.SIM_STATE_READY) tm.simOperator ?: "" else ""
    }
}
