/*
 * Routes each data point to DPRecorder under the account's type (r_data for recordForR) and, in
 * most helpers, to Firebase as well. The convenience methods build the value maps: a single value
 * goes under "value", and ad records carry "id" and "pb". The daily-active helpers keep the last
 * recorded day in SharePreUtils, so each one fires at most once a day.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.us.core.DPRecorder
import com.dorvitec.business.func.firebase.FBUsageCollector
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * The data-point facade behind wwkk.dp(). Every record goes to DPRecorder under a type and a path;
 * `record` and `recordForFirebase` also go to Firebase Analytics, `recordNoFireBase` does not.
 */
object DPManager {

    private const val KEY_ID = "id"
    private const val KEY_PB = "pb"
    private const val KEY_REASON = "reason"
    private const val KEY_PAGE = "page"
    private const val KEY_DAY = "day"
    private const val SP_LAST_OPEN_ACTIVE_DAY = "dp_last_open_active_day"
    /**
     * The page name is appended to this prefix. Example: page "home" is stored under
     * dp_last_rdau_active_day_home.
     */
    private const val SP_LAST_RDAU_ACTIVE_DAY = "dp_last_rdau_active_day_"
    private const val DAY_FORMAT = "yyyyMMdd"

    /** Takes the account's data-point type. */
    fun init() {
        // Falls back to TYPE_DEFAULT when the account has no dp section or no dp_type. Records
        // made before init also use TYPE_DEFAULT, the field's initial value.
        DataPointCollector.dpType = wwkk.account().dp?.dp_type ?: DPConst.TYPE_DEFAULT
    }

    fun send() {
        DPRecorder.send()
    }

    fun record(key: String) {
        record(key, emptyMap())
    }

    fun record(key: String, value: Any) {
        // Example: record("k", 5) sends {"value": 5} to both back ends.
        record(key, mapOf(DataPointCollector.KEY_VALUE to value))
    }

    fun record(key: String, map: Map<String, Any>) {
        // The DPRecorder record comes first, then Firebase.
        recordNoFireBase(key, map)
        FBUsageCollector.getInstance(wwkk.app()).record(key, map)
    }

    fun recordNoFireBase(key: String, value: Any?) {
        // A null value becomes an empty map in the overload below, not a "value" entry.
        recordNoFireBase(key, value?.let { mapOf(DataPointCollector.KEY_VALUE to it) })
    }

    fun recordNoFireBase(key: String, map: Map<String, Any>?) {
        recordByType(DataPointCollector.dpType, key, map ?: emptyMap())
    }

    fun recordByType(type: String, path: String, map: Map<String, Any>) {
        DPRecorder.record(type, path, map)
    }

    fun recordForR(key: String, map: MutableMap<String, Any>) {
        recordByType(DPConst.TYPE_R, key, map)
    }

    fun recordForFirebase(key: String, map: MutableMap<String, Any>) {
        // Firebase only; nothing goes to DPRecorder.
        FBUsageCollector.getInstance(wwkk.app()).record(key, map)
    }

    /** Records the app's daily active open, once a day. */
    fun openActiveRecord() {
        val today = today()
        val sp = SharePreUtils.getInstance()
        // On the first call ever the stored value is null, so it differs from today and the record
        // is sent.
        if (sp.getString(SP_LAST_OPEN_ACTIVE_DAY, null) != today) {
            // The day is stored before the record, so a second call on the same day finds a match
            // and sends nothing.
            sp.putString(SP_LAST_OPEN_ACTIVE_DAY, today)
            record(DPConst.OPEN_ACTIVE, mapOf(KEY_DAY to today))
        }
    }

    /** Records a page's daily active open, once a day for each page. */
    fun openRdauActiveRecord(page: String) {
        val today = today()
        val sp = SharePreUtils.getInstance()
        // Each page keeps its own day, so two pages opened on the same day both record.
        if (sp.getString(SP_LAST_RDAU_ACTIVE_DAY + page, null) != today) {
            sp.putString(SP_LAST_RDAU_ACTIVE_DAY + page, today)
            // Unlike openActiveRecord, this one skips Firebase.
            recordNoFireBase(DPConst.OPEN_RDAU_ACTIVE, mapOf(KEY_PAGE to page, KEY_DAY to today))
        }
    }

    fun recordADClick(id: Int, adPb: String) {
        record(DPConst.AD_CLICK, mapOf(KEY_ID to id, KEY_PB to adPb))
    }

    fun recordADClose(id: Int, adPb: String) {
        record(DPConst.AD_CLOSE, mapOf(KEY_ID to id, KEY_PB to adPb))
    }

    fun recordADShown(id: Int, adPb: String) {
        record(DPConst.AD_SHOWN, mapOf(KEY_ID to id, KEY_PB to adPb))
    }

    /**
     * With no map, the record holds only the id.
     */
    fun recordADFeaturePv(id: Int, map: Map<String, Any>? = null) {
        record(DPConst.AD_FEATURE_PV, withId(id, map))
    }

    fun recordADShouldShow(id: Int, reason: String?) {
        recordADShouldShow(id, null, reason)
    }

    fun recordADShouldShow(id: Int, map: Map<String, Any>?, reason: String?) {
        val values = withId(id, map)
        // The reason is added only when it is non-null. It goes in after the id, so it replaces
        // any "reason" key from the map.
        reason?.let { values[KEY_REASON] = it }
        record(DPConst.AD_SHOULD_SHOW, values)
    }

    private fun withId(id: Int, map: Map<String, Any>?): HashMap<String, Any> {
        val values = HashMap<String, Any>()
        map?.let { values.putAll(it) }
        // The id is written after the copy, so it replaces any "id" in the map. Example: id 3 and
        // {"id": 9, "x": 1} give {"x": 1, "id": 3}.
        values[KEY_ID] = id
        return values
    }

    /**
     * The day comes from DPRecorder.getReasonableTime() in yyyyMMdd form, so days compare as plain
     * strings.
     */
    private fun today(): String = Utils.transferLongToDate(DAY_FORMAT, DPRecorder.getReasonableTime())
}
