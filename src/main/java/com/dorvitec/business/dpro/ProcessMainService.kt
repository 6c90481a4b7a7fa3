/*
 * Exposes an IProcessMain binder whose pollingAction does periodic work each time a bound client
 * calls it. Each call runs the configured base polling hook and then checks two once-a-day gates
 * that read timestamps stored through SharePreUtils. One gate needs more than 24 hours since its
 * last run. The other only needs a different calendar day, and that branch also counts open days
 * and records the count and the data-collection state. Each gate's timestamp is saved before its
 * daily work runs, so a daily task that throws is not retried until the gate opens again.
 */
package com.dorvitec.business.dpro

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.firebase.analytics.FirebaseAnalytics
import com.policy.components.info.PrivacyPolicyHelper
import com.dorvitec.business.IProcessMain
import com.dorvitec.business.func.record.activate.GaidUpload
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.util.Calendar

class ProcessMainService : Service() {

    companion object {
        private var LAST_TIME_POLLING_BY_DAY_STRICT = StringFog.decrypt("")
        private var LAST_TIME_POLLING_BY_DAY = StringFog.decrypt("")

        /**
         * One Calendar shared by every isToday call, whose time is overwritten twice per call.
         */
        private val sCalendar = Calendar.getInstance()

        init {
            LAST_TIME_POLLING_BY_DAY_STRICT = StringFog.decrypt("")
            LAST_TIME_POLLING_BY_DAY = StringFog.decrypt("")
        }

        /**
         * Compares year, month and day of lastTime with now in the default time zone; a stored 0
         * falls in 1970, so a missing timestamp never counts as today.
         */
        private fun isToday(lastTime: Long): Boolean {
            sCalendar.timeInMillis = lastTime
            val saveYear: Int = sCalendar.get(Calendar.YEAR)
            val saveMonth: Int = sCalendar.get(Calendar.MONTH)
            val saveDay: Int = sCalendar.get(Calendar.DAY_OF_MONTH)
            sCalendar.timeInMillis = System.currentTimeMillis()
            return (saveYear == sCalendar.get(Calendar.YEAR) && saveMonth == sCalendar.get(Calendar.MONTH) && saveDay == sCalendar.get(Calendar.DAY_OF_MONTH))
        }
    }

    private val mServiceBinder = object : IProcessMain.Stub() {
        override fun pollingAction() {
            // While wwkk reports the app as empty, none of the polling work runs.
            if (!wwkk.isAppEmpty()) {
                val wkBasePolling = wwkk.Ext.ibConfig.wkBasePolling

                // The base hook runs on every call, before either daily gate is checked.
                wkBasePolling?.apply { pollingAction() }

                if (canPollingByDayStrict()) {
                    wwkk.log(
                        StringFog.decrypt(""),
                        StringFog.decrypt("")
                    )

                    SharePreUtils.getInstance()
                        .putLong(
                            LAST_TIME_POLLING_BY_DAY_STRICT,
                            System.currentTimeMillis()
                        )

                    wkBasePolling?.apply {
                        wkBasePolling.pollingActionByDay(true)
                    }
                }
                if (canPollingByDay()) {
                    wwkk.log(
                        StringFog.decrypt(""),
                        StringFog.decrypt(""))
                    SharePreUtils.getInstance()
                        .putLong(LAST_TIME_POLLING_BY_DAY, System.currentTimeMillis())
                    wkBasePolling?.apply {
                        pollingActionByDay(false)
                    }
                    wkBaseUpdateByDay()
                }

                // A null init or a null isSwitches counts as false, so the config refresh is
                // skipped.
                if(wwkk.account().init?.isSwitches?:false){
                    wwkk.switches().updateConfigFromNet()
                }

                // The retry check runs on every call, whatever the daily gates decided.
                GaidUpload.checkRetryUpload()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return mServiceBinder
    }

    private fun wkBaseUpdateByDay() {
        GaidUpload.fetchAndUploadGaid()

        val key = StringFog.decrypt("")
        // A missing counter reads as 0, so the first daily run stores 1, the next one 2, and so
        // on.
        val openDay: Int =
            SharePreUtils.getInstance().getInt(key, 0) + 1
        SharePreUtils.getInstance().putInt(key, openDay)

        val propertyUserDay = StringFog.decrypt("")
        // The same count goes to Firebase as a string and to wwkk.dp() as an Int.
        FirebaseAnalytics.getInstance(wwkk.app()).setUserProperty(propertyUserDay, openDay.toString())
        wwkk.dp().record(propertyUserDay, openDay)



        val isOpen = PrivacyPolicyHelper.getInst(wwkk.app()).isDPCollectEnabled
        // Records one of two values, depending on whether DP collection is enabled in the privacy
        // policy settings.
        wwkk.dp().record(DPConst.SEND_DATA_STATE, if (isOpen) StringFog.decrypt("") else StringFog.decrypt(""))
    }

    fun canPollingByDayStrict(): Boolean {
        // A missing timestamp reads as 0, so the first call passes the gate.
        val timeStamp = SharePreUtils.getInstance().getLong(LAST_TIME_POLLING_BY_DAY_STRICT, 0)
        // A stored time in the future, for example after the clock moved back, is reset to now.
        // This call still returns false, and later calls measure 24 hours from the reset.
        if (System.currentTimeMillis() - timeStamp < 0) {
            SharePreUtils.getInstance()
                .putLong(LAST_TIME_POLLING_BY_DAY_STRICT, System.currentTimeMillis())
        }
        // Needs strictly more than 86,400,000 ms, so a run at 10:00 allows the next run only after
        // 10:00 the next day.
        return (System.currentTimeMillis() - timeStamp) > 1000 * 60 * 60 * 24
    }

    fun canPollingByDay(): Boolean {
        val timeStamp =
            SharePreUtils.getInstance().getLong(LAST_TIME_POLLING_BY_DAY, 0)
        // A run at 23:59 lets a call at 00:01 pass, although only two minutes have passed.
        return !isToday(timeStamp)
    }
}
