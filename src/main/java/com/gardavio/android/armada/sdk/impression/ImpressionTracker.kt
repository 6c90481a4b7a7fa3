/*
 * Records timestamped events for an (id, ruleType, extraKey) triple and answers rate-limit
 * questions about them, through four content provider URIs: impression, click, cache and root.
 * Impression and click data also go into in-memory lists. Each list is loaded from the provider on
 * first lookup, then appended to by recordPrimary or recordSecondary, and the isAllowed checks
 * work on copies of it. Cache and root data are only read back by provider queries. Every record
 * method inserts a row and then prunes the provider against a cutoff one retention period back.
 * The companion's single-thread executor is exposed through getExecutor, and this class submits
 * nothing to it.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.gardavio.android.armada.utility.TimeUtil
import com.yz.fortune.runner.StringFog
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ImpressionTracker(private val context: Context) {
    /**
     * Maps a buildKey string to impression timestamps. loadPrimaryTimestamps returns the stored
     * list itself, so recordPrimary's add and trim change this cache directly.
     */
    private val primaryTimestamps = HashMap<String, LinkedList<Long>>()
    /**
     * Same as primaryTimestamps, but for click-URI timestamps, filled by loadSecondaryTimestamps
     * and updated by recordSecondary.
     */
    private val secondaryTimestamps = HashMap<String, LinkedList<Long>>()

    /**
     * String concatenation turns a null extraKey into the text "null". So null and "" give
     * different cache keys, even though both take the two-argument query branch.
     */
    private fun buildKey(impressionId: String, ruleType: String, extraKey: String?): String {
        return impressionId + StringFog.decrypt("") + ruleType + StringFog.decrypt("") + extraKey
    }

    /**
     * Expired values are collected first and removed afterwards, because removing while iterating
     * would throw ConcurrentModificationException. A timestamp equal to the cutoff is kept.
     * Example: [100, 250, 300] with cutoff 250 becomes [250, 300].
     */
    private fun removeExpired(timestamps: LinkedList<Long>, retentionStartMillis: Long) {
        val expired = ArrayList<Long>()
        for (timestamp in timestamps) {
            if (timestamp < retentionStartMillis) {
                expired.add(timestamp)
            }
        }
        timestamps.removeAll(expired)
    }

    /**
     * Returns the cached list if there is one. Otherwise it queries the impression URI and caches
     * what it reads. If the query throws, an empty list is returned without being cached, so the
     * next call queries again. A null cursor caches an empty list. A failure partway through the
     * rows keeps and caches the rows read so far.
     */
    private fun loadPrimaryTimestamps(impressionId: String, ruleType: String, extraKey: String?): LinkedList<Long> {
        val key = buildKey(impressionId, ruleType, extraKey)
        val cached = primaryTimestamps[key]
        if (cached != null) {
            return cached
        }
        val loaded = LinkedList<Long>()
        val uri = ImpClkContentProvider.uris.impressionUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        var select: String
        var args: Array<String>
        // TextUtils.isEmpty is true for both null and "", so either one binds only the id and
        // ruleType.
        if (!TextUtils.isEmpty(extraKey)) {
            select = StringFog.decrypt("")
            // extraKey is non-null here because isEmpty returned false.
            args = arrayOf(impressionId, ruleType, extraKey!!)
        } else {
            select = StringFog.decrypt("")
            args = arrayOf(impressionId, ruleType)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, select, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
            return loaded
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        loaded.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The cursor is closed whether or not any rows were present.
            cursor.close()
        }
        primaryTimestamps[key] = loaded
        return loaded
    }

    /**
     * Mirrors loadPrimaryTimestamps against the click URI and the secondaryTimestamps cache, with
     * the same empty-list and retry behaviour.
     */
    private fun loadSecondaryTimestamps(placementKey: String, ruleType: String, extraKey: String?): LinkedList<Long> {
        val key = buildKey(placementKey, ruleType, extraKey)
        val cached = secondaryTimestamps[key]
        if (cached != null) {
            return cached
        }
        val loaded = LinkedList<Long>()
        val uri = ImpClkContentProvider.uris.clickUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        var select: String
        var args: Array<String>
        if (!TextUtils.isEmpty(extraKey)) {
            select = StringFog.decrypt("")
            args = arrayOf(placementKey, ruleType, extraKey!!)
        } else {
            select = StringFog.decrypt("")
            args = arrayOf(placementKey, ruleType)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, select, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
            return loaded
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        loaded.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
        }
        secondaryTimestamps[key] = loaded
        return loaded
    }

    @JvmOverloads
    fun recordPrimary(impressionId: String, ruleType: String, extraKey: String = "") {
        val nowMillis = TimeUtil.currentTimeMillis()
        // Example: now = 90,000,000 ms gives a cutoff of 90,000,000 − 86,400,000 = 3,600,000.
        val retentionStartMillis = nowMillis - ImpressionTracker.retentionMillis
        val timestamps = loadPrimaryTimestamps(impressionId, ruleType, extraKey)
        timestamps.add(nowMillis)
        removeExpired(timestamps, retentionStartMillis)
        val uri = ImpClkContentProvider.uris.impressionUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), impressionId)
        values.put(StringFog.decrypt(""), ruleType)
        values.put(StringFog.decrypt(""), extraKey)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        // The cutoff number is appended to the where text, and no selection arguments are passed.
        val deleteWhere = StringFog.decrypt("") + retentionStartMillis
        context.contentResolver.delete(uri, deleteWhere, null)
    }

    /**
     * Same sequence as recordPrimary, applied to the click URI and secondaryTimestamps.
     */
    @JvmOverloads
    fun recordSecondary(placementKey: String, ruleType: String, extraKey: String = "") {
        val nowMillis = TimeUtil.currentTimeMillis()
        val retentionStartMillis = nowMillis - ImpressionTracker.retentionMillis
        val timestamps = loadSecondaryTimestamps(placementKey, ruleType, extraKey)
        timestamps.add(nowMillis)
        removeExpired(timestamps, retentionStartMillis)
        val uri = ImpClkContentProvider.uris.clickUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), placementKey)
        values.put(StringFog.decrypt(""), ruleType)
        values.put(StringFog.decrypt(""), extraKey)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        val deleteWhere = StringFog.decrypt("") + retentionStartMillis
        context.contentResolver.delete(uri, deleteWhere, null)
    }

    /**
     * Checks the triple whose extraKey is "", which matches what recordPrimary stores when
     * extraKey is omitted.
     */
    fun isAllowed(impressionId: String, ruleType: String, limitTimes: Int, limitSeconds: Int): Boolean {
        return isAllowedForKey(impressionId, ruleType, "", limitTimes, limitSeconds)
    }

    /**
     * Trimming happens on a copy, so the cached list is not changed. An empty window allows. Next,
     * a spacing rule denies if the newest timestamp is less than limitSeconds old. Last, a count
     * cap applies unless limitTimes ≤ 0. Example: limitTimes 3, limitSeconds 60, events 300 s and
     * 120 s ago: the newest is 120 s ≥ 60 s old and 2 < 3, so true. A third event 30 s ago would
     * deny on spacing.
     */
    fun isAllowedForKey(impressionId: String, ruleType: String, extraKey: String, limitTimes: Int, limitSeconds: Int): Boolean {
        val nowMillis = TimeUtil.currentTimeMillis()
        val retentionStartMillis = nowMillis - ImpressionTracker.retentionMillis
        val timestampsCopy = LinkedList<Long>(loadPrimaryTimestamps(impressionId, ruleType, extraKey))
        removeExpired(timestampsCopy, retentionStartMillis)
        if (timestampsCopy.isEmpty()) {
            return true
        }
        // Sorting puts the newest timestamp last, so `last` is the newest no matter what order the
        // rows loaded in.
        Collections.sort(timestampsCopy)
        val count = timestampsCopy.size
        val lastTimestamp = timestampsCopy.last
        // The clock is read a second time here, so currentMillis can be slightly later than
        // nowMillis.
        val currentMillis = TimeUtil.currentTimeMillis()
        // A zero or negative stored timestamp skips the spacing rule, leaving only the count cap.
        if (lastTimestamp > 0L) {
            // Int times Long yields a Long, so a large limitSeconds cannot overflow Int. With
            // limitSeconds 0, limitMillis is 0 and spacing never denies unless the clock has gone
            // backwards.
            val limitMillis = (limitSeconds * ImpressionTracker.secondMillis).toLong()
            if (currentMillis - lastTimestamp < limitMillis) {
                return false
            }
        }
        return limitTimes <= 0 || count < limitTimes
    }

    /**
     * Checks the click-side triple whose extraKey is "".
     */
    fun isAllowedSecondary(placementKey: String, ruleType: String, limitTimes: Int, limitSeconds: Int): Boolean {
        return isAllowedSecondaryForKey(placementKey, ruleType, "", limitTimes, limitSeconds)
    }

    /**
     * Same rules as isAllowedForKey, applied to the click timestamps from loadSecondaryTimestamps.
     */
    fun isAllowedSecondaryForKey(placementKey: String, ruleType: String, extraKey: String, limitTimes: Int, limitSeconds: Int): Boolean {
        val nowMillis = TimeUtil.currentTimeMillis()
        val retentionStartMillis = nowMillis - ImpressionTracker.retentionMillis
        val timestampsCopy = LinkedList<Long>(loadSecondaryTimestamps(placementKey, ruleType, extraKey))
        removeExpired(timestampsCopy, retentionStartMillis)
        if (timestampsCopy.isEmpty()) {
            return true
        }
        Collections.sort(timestampsCopy)
        val count = timestampsCopy.size
        val lastTimestamp = timestampsCopy.last
        val currentMillis = TimeUtil.currentTimeMillis()
        if (lastTimestamp > 0L) {
            val limitMillis = (limitSeconds * ImpressionTracker.secondMillis).toLong()
            if (currentMillis - lastTimestamp < limitMillis) {
                return false
            }
        }
        return limitTimes <= 0 || count < limitTimes
    }

    /**
     * Deletes on the cache URI only. The in-memory impression and click lists are not touched. An
     * empty extraKey binds only two arguments.
     */
    fun remove(impressionId: String, ruleType: String, extraKey: String) {
        val uri = ImpClkContentProvider.uris.cacheUri(context)
        var where: String
        var args: Array<String>
        if (!TextUtils.isEmpty(extraKey)) {
            where = StringFog.decrypt("")
            args = arrayOf(impressionId, ruleType, extraKey)
        } else {
            where = StringFog.decrypt("")
            args = arrayOf(impressionId, ruleType)
        }
        context.contentResolver.delete(uri, where, args)
    }

    /**
     * A null extraKey is stored as "". The method inserts into the cache URI, then prunes it
     * against the retention cutoff. Nothing is cached in memory.
     */
    fun recordTimestamp(impressionId: String, ruleType: String, extraKey: String?) {
        val safeKey = extraKey ?: ""
        val nowMillis = TimeUtil.currentTimeMillis()
        val retentionStartMillis = nowMillis - ImpressionTracker.retentionMillis
        val uri = ImpClkContentProvider.uris.cacheUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), impressionId)
        values.put(StringFog.decrypt(""), ruleType)
        values.put(StringFog.decrypt(""), safeKey)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        val deleteWhere = StringFog.decrypt("") + retentionStartMillis
        context.contentResolver.delete(uri, deleteWhere, null)
    }

    /**
     * Reads the first column of the first row as an int. It returns true only when that value is
     * positive and at least requiredCount, so requiredCount ≤ 0 still needs a value of at least 1.
     * A failed query, a null cursor or a read error all give false. Example: requiredCount 3 with
     * value 3 gives true, and with value 2 gives false.
     */
    fun reachedCountSince(impressionId: String, ruleType: String, extraKey: String?, requiredCount: Int, durationMillis: Long): Boolean {
        // Example: durationMillis 3,600,000 at now = 90,000,000 gives 86,400,000, which is
        // appended to the where text.
        val sinceTimestamp = TimeUtil.currentTimeMillis() - durationMillis
        val uri = ImpClkContentProvider.uris.cacheUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        var where: String
        var args: Array<String>
        if (!TextUtils.isEmpty(extraKey)) {
            where = StringFog.decrypt("") + sinceTimestamp
            args = arrayOf(impressionId, ruleType, extraKey!!)
        } else {
            where = StringFog.decrypt("") + sinceTimestamp
            args = arrayOf(impressionId, ruleType)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, where, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (cursor != null) {
            var value = 0
            if (cursor.moveToFirst()) {
                try {
                    value = cursor.getInt(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
            return value > 0 && value >= requiredCount
        }
        return false
    }

    /**
     * Same insert-then-prune sequence as recordTimestamp, but on the root URI.
     */
    fun recordEvent(impressionId: String, ruleType: String, extraKey: String?) {
        val safeKey = extraKey ?: ""
        val nowMillis = TimeUtil.currentTimeMillis()
        val retentionStartMillis = nowMillis - ImpressionTracker.retentionMillis
        val uri = ImpClkContentProvider.uris.rootUri(context)
        val values = ContentValues()
        values.put(StringFog.decrypt(""), impressionId)
        values.put(StringFog.decrypt(""), ruleType)
        values.put(StringFog.decrypt(""), safeKey)
        values.put(StringFog.decrypt(""), nowMillis)
        context.contentResolver.insert(uri, values)
        val deleteWhere = StringFog.decrypt("") + retentionStartMillis
        context.contentResolver.delete(uri, deleteWhere, null)
    }

    /**
     * Returns the first column of the first row as an int. It returns 0 on a query exception, a
     * null cursor, an empty result or a read error, so callers cannot tell a failure from a real
     * zero.
     */
    fun countSince(impressionId: String, ruleType: String, extraKey: String?, durationMillis: Long): Int {
        val sinceTimestamp = TimeUtil.currentTimeMillis() - durationMillis
        val uri = ImpClkContentProvider.uris.rootUri(context)
        val projection = arrayOf(StringFog.decrypt(""))
        var where: String
        var args: Array<String>
        if (!TextUtils.isEmpty(extraKey)) {
            where = StringFog.decrypt("") + StringFog.decrypt("") + sinceTimestamp
            args = arrayOf(impressionId, ruleType, extraKey!!)
        } else {
            where = StringFog.decrypt("") + StringFog.decrypt("") + sinceTimestamp
            args = arrayOf(impressionId, ruleType)
        }
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, where, args, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (cursor != null) {
            var value = 0
            if (cursor.moveToFirst()) {
                try {
                    value = cursor.getInt(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cursor.close()
            return value
        }
        return 0
    }

    companion object {
        // Rows and cached timestamps older than one day are pruned
        private var retentionMillis: Long = 24L * 60L * 60L * 1000L
        /**
         * Converts limitSeconds into milliseconds for the spacing rule.
         */
        private var secondMillis: Long = 1000L
        /**
         * Created when the companion initializes. Its single worker runs submitted tasks one at a
         * time, in submission order.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * Returns the same shared executor instance on every call.
         */
        fun getExecutor(): ExecutorService {
            return executor
        }
    }
}
