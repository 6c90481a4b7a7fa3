/*
 * Reads the network operator code and the configuration locale from an Android Context. A null
 * context yields an empty string.
 */
package com.dorvitec.business.locating

import android.content.Context
import android.telephony.TelephonyManager
import com.yz.fortune.runner.StringFog
import java.util.Locale

object NetworkUtils {

	@JvmStatic
	fun getMncNetwork(context: Context?): String {
		if (context == null) return ""
		val service = context.getSystemService( StringFog.decrypt( "" )) as TelephonyManager
		// This holds the MCC followed by the MNC, and it is empty when no operator is known.
		return service.networkOperator
	}

	@JvmStatic
	fun getLocale(context: Context?): String {
		if (context == null) {
			return ""
		}
		val resources = context.resources
		if (resources != null) {
			val locale = resources.configuration.locale
			// Language and country are joined by a decrypted separator, then lowercased.
			val languageCountry = locale.language + StringFog.decrypt( "" ) + locale.country
			return languageCountry.lowercase(Locale.getDefault())
		}
		return ""
	}
}
