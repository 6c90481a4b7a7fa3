/*
 * Receives AppsFlyer attribution callbacks and sends each one as a report to three sinks through
 * DataPointCollector: its typed data-point record, a Firebase record and an AppsFlyer record.
 * Conversion data is also stored on the shared appsflyer manager, and one of its fields is copied
 * to afUrl when it is not empty. Failure callbacks send the error text, or a fallback string when
 * that text is null or empty.
 */
package com.dorvitec.business.func.appsflyer

import android.text.TextUtils
import com.appsflyer.AppsFlyerConversionListener
import com.dorvitec.business.func.record.dp.DataPointCollector
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class WKAppsFlyerConversionListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
        wwkk.appsflyer().afConversionData = conversionData
        if (conversionData != null) {
            // A missing or null value gives an empty string, which leaves any earlier afUrl
            // unchanged.
            val afStatus = conversionData[StringFog.decrypt("")]?.toString() ?: ""
            if (afStatus.isNotEmpty()) {
                wwkk.appsflyer().afUrl = afStatus
            }
            // The conversion report goes out at most once per app version. A stored version code
            // equal to the current one ends the method here, after afConversionData and afUrl are
            // already set. A missing key reads as -1, so the first callback after install reports
            // unless getVersionCode also yields -1.
            val lastVersionCode = SharePreUtils.getInstance().getInt(StringFog.decrypt(""), -1)
            val curVersionCode = Utils.getVersionCode(wwkk.app().applicationContext)
            if (lastVersionCode == curVersionCode) {
                return
            }
            // 上报AF相关信息
            SharePreUtils.getInstance().putInt(StringFog.decrypt(""), curVersionCode)
            // The current version is saved before reporting, so a record call that throws is not
            // retried for this version. The entries are copied into a mutable HashMap for the
            // data-point and Firebase records, while the AppsFlyer record gets the original map.
            val paramRecord = HashMap<String, Any>()
            for (e in conversionData.entries) {
                paramRecord[e.key] = e.value
            }
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType, StringFog.decrypt(""), paramRecord
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""), paramRecord
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""),
                conversionData
            )
        }
    }

    /**
     * A null or empty message is replaced by the fallback set just above, and the same string goes
     * to all three sinks.
     */
    override fun onConversionDataFail(errorMessage: String?) {
        // 上报AF相关信息
        var paramStr = StringFog.decrypt("")
        if (!errorMessage.isNullOrEmpty()) {
            paramStr = errorMessage
        }
        DataPointCollector.INSTANCE.recordByType(
            DataPointCollector.dpType, StringFog.decrypt(""), paramStr
        )
        DataPointCollector.INSTANCE.firebaseRecord(
            StringFog.decrypt(""), paramStr
        )
        DataPointCollector.INSTANCE.appsFlyerRecord(
            StringFog.decrypt(""),
            paramStr
        )
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
        if (attributionData != null) {
            // Attribution values are strings, so the copy is a HashMap<String, String>. As with
            // conversion data, the AppsFlyer record receives the map it was given.
            val paramRecord: HashMap<String, String> = HashMap()
            for (attribute in attributionData.entries) {
                paramRecord[attribute.key] = attribute.value
            }
            // 上报AF相关信息
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType, StringFog.decrypt(""), paramRecord
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""),
                paramRecord
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""),
                attributionData
            )
        } else { // 上报AF相关错误信息
            // A null map still produces a report on all three sinks, with fixed strings in place
            // of data.
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType, StringFog.decrypt(""), StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""), StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""), StringFog.decrypt("")
            )
        }
    }

    /**
     * Uses the same fallback rule as onConversionDataFail, checked with TextUtils.isEmpty because
     * the parameter is non-null.
     */
    override fun onAttributionFailure(errorMessage: String) {
        // 上报AF相关信息
        var paramStr = StringFog.decrypt("")
        if (!TextUtils.isEmpty(errorMessage)) {
            paramStr = errorMessage
        }
        DataPointCollector.INSTANCE.recordByType(
            DataPointCollector.dpType, StringFog.decrypt(""), paramStr
        )
        DataPointCollector.INSTANCE.firebaseRecord(
            StringFog.decrypt(""), paramStr
        )
        DataPointCollector.INSTANCE.appsFlyerRecord(
            StringFog.decrypt(""), paramStr
        )
    }

}
