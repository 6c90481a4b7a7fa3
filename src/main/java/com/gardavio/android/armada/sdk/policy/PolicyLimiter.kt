/*
 * Decides whether an action of a given type may go ahead by checking that type's PolicyConfig
 * limits against recent fast-click, request, impression and click history. Configs come from
 * settings.policy when PolicyParser accepts it, otherwise from two built-in configs, and
 * setPolicies can replace them all later. History is kept in an in-memory index with one list per
 * PolicyEvent. The index is loaded lazily from a content provider, and only the last day of
 * records is loaded. recordEvent and removeEvents change the index under this object's lock and
 * then repeat the change in the provider on a background handler thread. The counting and lookup
 * methods take the same lock and scan the lists newest-first, so they assume each list stays in
 * ascending time order.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLogger
import com.yz.fortune.runner.StringFog
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class PolicyLimiter(val context: Context, val settings: IMaterialSettings) {
    /**
     * Built on first access. buildEventIndex puts a list for every PolicyEvent value into the map,
     * even when that event's query fails, so lookups by event find a list once the index has
     * loaded.
     */
    private val eventIndex: HashMap<PolicyEvent, LinkedList<PolicyRecord>> by lazy {
        EventIndexLoader().buildEventIndex()
    }

    /**
     * Keyed by the type string that checkLimits receives. A type with no entry passes every check.
     */
    val policies = mutableMapOf<String, PolicyConfig>()

    init {

        val policyJson = settings.policy
        // Parsed policy is used only when the string is non-null, non-empty and accepted by
        // PolicyParser.isValid. Anything else falls back to the built-in configs.
        if (policyJson != null && !TextUtils.isEmpty(policyJson) && PolicyParser.isValid(policyJson)) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMapOf<String, Any>(StringFog.decrypt("") to policyJson))
            // The map is still empty at this point, so the parsed configs become the whole policy
            // set.
            policies.putAll(PolicyParser.parse(policyJson))
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMapOf<String, Any>(StringFog.decrypt("") to StringFog.decrypt("")))
            // 没有下发策略时使用默认配置
            policies[StringFog.decrypt("")] = PolicyConfig().apply {
                setFastClickTime(1L)
                setMaxFastClicksByDay(2)
                // Inside this inner apply, this is the RequestRule, so the rule adds itself to the
                // enclosing config's rule list.
                PolicyConfig.RequestRule().apply {
                    setDuration(1800L)
                    setMaxRequests(25)
                    getRequestRules().add(this)
                }
                setRequestInterval(15L)
                setMaxImpressionsByDay(40)
                setMaxClicksByDay(20)
            }
            // This second built-in config sets only a daily impression cap of 60.
            policies[StringFog.decrypt("")] = PolicyConfig().apply {
                setMaxImpressionsByDay(60)
            }
        }

        // PolicyParser.refresh runs only when sUtility exists and returns a non-null token.
        ArmadaManager.sUtility?.getToken()?.let {
            PolicyParser.refresh(context, settings)
        }
    }

    /**
     * The map is cleared and refilled under the lock, so the new map replaces every earlier entry,
     * built-in configs included.
     */
    fun setPolicies(newPolicies: Map<String, PolicyConfig>) {
        synchronized(this@PolicyLimiter) {
            policies.clear()
            policies.putAll(newPolicies)
        }
    }

    /**
     * Returns 0 when the type has no config.
     */
    fun getFastClickWindow(type: String): Long {
        return policies[type]?.getFastClickTime() ?: 0
    }

    /**
     * Runs the checks in this order: fast clicks, request rules, request interval, daily
     * impressions, daily clicks. It returns false at the first limit reached and true when none is
     * reached. A limit of 0 or less turns that check off. ext collects the config values and each
     * count checked, for the caller to read. Example with the built-in config: after 20 clicks in
     * the last 24 h, and no earlier limit reached, the click step fails.
     */
    fun checkLimits(type: String, typeId: Int, pkg: String, ut: String, ext: HashMap<String, Any>): Boolean {
        val config = policies[type]
        if (config == null) {
            ext[StringFog.decrypt("")] = false
            return true
        } else {
            ext[StringFog.decrypt("")] = true
            ext[StringFog.decrypt("")] = config.getMaxImpressionsByDay()
            ext[StringFog.decrypt("")] = config.getMaxClicksByDay()
            ext[StringFog.decrypt("")] = config.getMaxFastClicksByDay()
            ext[StringFog.decrypt("")] = config.getFastClickTime()
            ext[StringFog.decrypt("")] = config.getRequestInterval()
            ext[StringFog.decrypt("")] = config.getRequestRules().toString()
        }
        // Both the fast-click time and the daily fast-click cap must be positive. The count covers
        // FastClick events for this type in the last 24 h.
        if (config.getFastClickTime() > 0 && config.getMaxFastClicksByDay() > 0) {
            val dayFastClicks = countEvents(PolicyEvent.FastClick, type, TimeUnit.DAYS.toMillis(1))
            ext[StringFog.decrypt("")] = dayFastClicks
            if (dayFastClicks >= config.getMaxFastClicksByDay()) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        if (config.getRequestRules().isNotEmpty()) {
            config.getRequestRules().forEach {
                if (it.getDuration() > 0 && it.getMaxRequests() > 0) {
                    // Duration is in seconds and is turned into milliseconds: 1800 becomes
                    // 1,800,000 ms. With a cap of 25, the 25th request in that window gives reqs
                    // 25 ≥ 25, so the check fails. Each rule writes its count to the same ext key,
                    // so the last rule checked is the one left in ext.
                    val reqs = countEvents(PolicyEvent.Request, type, it.getDuration() * 1000)
                    ext[StringFog.decrypt("")] = reqs
                    if (reqs >= it.getMaxRequests()) {
                        ext[StringFog.decrypt("")] = StringFog.decrypt("")
                        return false
                    }
                }
            }
        }
        if (config.getRequestInterval() > 0) {
            // The interval is matched by typeId, pkg and ut, not by the type string. With no
            // earlier request, last is 0, cost is the whole current time, and the last > 0 guard
            // lets it pass. Example with a 15 s interval: a request 10 s ago gives cost 10000 <
            // 15000, so the check fails.
            val last = findLastEventTime(PolicyEvent.Request, typeId, pkg, ut)
            val cost = System.currentTimeMillis() - last
            ext[StringFog.decrypt("")] = cost
            if (last > 0 && cost < config.getRequestInterval() * 1000) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (config.getMaxImpressionsByDay() > 0) {
            val dayImps = countEvents(PolicyEvent.Impression, type, TimeUnit.DAYS.toMillis(1))
            ext[StringFog.decrypt("")] = dayImps
            if (dayImps >= config.getMaxImpressionsByDay()) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (config.getMaxClicksByDay() > 0) {
            val dayClicks = countEvents(PolicyEvent.Click, type, TimeUnit.DAYS.toMillis(1))
            ext[StringFog.decrypt("")] = dayClicks
            if (dayClicks >= config.getMaxClicksByDay()) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        return true
    }

    /**
     * Runs the same checks, in the same order and with the same ext entries, as checkLimits. In
     * addition, it logs each count when ArmadaManager.sDebugMode is set.
     */
    fun checkLimitsDebug(type: String, typeId: Int, pkg: String, ut: String, ext: HashMap<String, Any>): Boolean {
        val config = policies[type]
        if (config == null) {
            ext[StringFog.decrypt("")] = false
            return true
        } else {
            ext[StringFog.decrypt("")] = true
            ext[StringFog.decrypt("")] = config.getMaxImpressionsByDay()
            ext[StringFog.decrypt("")] = config.getMaxClicksByDay()
            ext[StringFog.decrypt("")] = config.getMaxFastClicksByDay()
            ext[StringFog.decrypt("")] = config.getFastClickTime()
            ext[StringFog.decrypt("")] = config.getRequestInterval()
            ext[StringFog.decrypt("")] = config.getRequestRules().toString()
        }
        if (ArmadaManager.sDebugMode) {
            ArmadaLogger.d(StringFog.decrypt("") + type + StringFog.decrypt(""))
        }
        if (config.getFastClickTime() > 0 && config.getMaxFastClicksByDay() > 0) {
            val dayFastClicks = countEvents(PolicyEvent.FastClick, type, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode) {
                ArmadaLogger.d(type + StringFog.decrypt("") + dayFastClicks + StringFog.decrypt(""))
            }
            ext[StringFog.decrypt("")] = dayFastClicks
            if (dayFastClicks >= config.getMaxFastClicksByDay()) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        // check requests limits
        if (config.getRequestRules().isNotEmpty()) {
            config.getRequestRules().forEach {
                if (it.getDuration() > 0 && it.getMaxRequests() > 0) {
                    val reqs = countEvents(PolicyEvent.Request, type, it.getDuration() * 1000)
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLogger.d(type + StringFog.decrypt("") + reqs + StringFog.decrypt("") + it.getDuration() + "")
                    }
                    ext[StringFog.decrypt("")] = reqs
                    if (reqs >= it.getMaxRequests()) {
                        ext[StringFog.decrypt("")] = StringFog.decrypt("")
                        return false
                    }
                }
            }
        }
        // check requests interval
        if (config.getRequestInterval() > 0) {
            val last = findLastEventTime(PolicyEvent.Request, typeId, pkg, ut)
            val cost = System.currentTimeMillis() - last
            if (ArmadaManager.sDebugMode) {
                ArmadaLogger.d(type + " " + ut + StringFog.decrypt("") + cost + StringFog.decrypt(""))
            }
            ext[StringFog.decrypt("")] = cost
            if (last > 0 && cost < config.getRequestInterval() * 1000) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        // check impressions limits
        if (config.getMaxImpressionsByDay() > 0) {
            val dayImps = countEvents(PolicyEvent.Impression, type, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode) {
                ArmadaLogger.d(type + StringFog.decrypt("") + dayImps + StringFog.decrypt(""))
            }
            ext[StringFog.decrypt("")] = dayImps
            if (dayImps >= config.getMaxImpressionsByDay()) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        // check clicks limits
        if (config.getMaxClicksByDay() > 0) {
            val dayClicks = countEvents(PolicyEvent.Click, type, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode) {
                ArmadaLogger.d(type + StringFog.decrypt("") + dayClicks + StringFog.decrypt(""))
            }
            ext[StringFog.decrypt("")] = dayClicks
            if (dayClicks >= config.getMaxClicksByDay()) {
                ext[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }
        return true
    }

    /**
     * 计算一定时间段内总共有多少事件
     */
    fun countEvents(event: PolicyEvent, unitId: String, duration: Long): Int {
        synchronized(this) {
            var result = 0
            val now = System.currentTimeMillis()
            val windowStart = now - duration
            val eventList = eventIndex[event]
            eventList?.let {
                val it = it.descendingIterator()
                while (it.hasNext()) {
                    val next = it.next()
                    if (next.getTime() > windowStart && next.getUnitId() == unitId) {
                        result++
                    } else if (next.getTime() <= windowStart) {
                        break
                    }
                }
            }
            return result
        }
    }

    /**
     * 计算一定时间段内类型、包名和ut都匹配的事件数
     */
    fun countMatchingEvents(event: PolicyEvent, type: Int, pkg: String, ut: String, duration: Long): Int {
        synchronized(this) {
            var result = 0
            val now = System.currentTimeMillis()
            val windowStart = now - duration
            val list = eventIndex[event]
            list?.let {
                val it = it.descendingIterator()
                while (it.hasNext()) {
                    val next = it.next()
                    if (next.getTime() > windowStart && next.getType() == type && next.getPkg() == pkg && next.getUt() == ut) {
                        result++
                    } else if (next.getTime() <= windowStart) {
                        break
                    }
                }
            }
            return result
        }
    }

    /**
     * 查找一个类型最后一个事件的时间
     */
    fun findLastEventTime(event: PolicyEvent, type: Int, pkg: String, ut: String): Long {
        synchronized(this) {
            var result = 0L
            val list = eventIndex[event] ?: return result
            val it = list.descendingIterator()
            while (it.hasNext()) {
                val next = it.next()
                if (next.getType() == type && next.getPkg() == pkg && next.getUt() == ut) {
                    result = next.getTime()
                    break
                }
            }
            return result
        }
    }

    /**
     * Matches are collected first and then removed in one removeAll, so the list is not changed
     * while forEach walks it. The provider delete runs later on the worker thread, with its
     * arguments in the order type, pkg, ut.
     */
    fun removeEvents(event: PolicyEvent, type: Int, pkg: String, ut: String) {
        val toRemove = mutableListOf<PolicyRecord>()
        synchronized(this) {
            eventIndex[event]?.forEach {
                if (it.getType() == type && it.getPkg() == pkg && it.getUt() == ut) {
                    toRemove.add(it)
                }
            }
            eventIndex[event]?.removeAll(toRemove)
        }

        WORKER_HANDLER.post {
            val where = StringFog.decrypt("")
            val args = arrayOf(type.toString(), pkg, ut)
            context.contentResolver.delete(event.getUri(context), where, args)
        }
    }

    /**
     * The timestamp is taken before the lock is acquired. Expired records are trimmed before the
     * insert, so the list holds about one day of records. The provider insert and the delete of
     * rows older than a day are posted as one task, so they run in that order on the worker
     * thread.
     */
    fun recordEvent(event: PolicyEvent, unitId: String, pkg: String, type: Int, ut: String) {
        val record = PolicyRecord(unitId, pkg, type, ut, System.currentTimeMillis())
        synchronized(this) {
            val eventList = eventIndex[event]
            // 先清理过期事件
            trimExpiredEvents(eventList)
            // 插入这条记录，保持list有序
            insertEventSorted(eventList, record)
        }
        // 更新到数据库
        WORKER_HANDLER.post {
            context.contentResolver.insert(event.getUri(context), record.toContentValues())
            val oneDayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            val where = StringFog.decrypt("") + oneDayAgo
            context.contentResolver.delete(event.getUri(context), where, null)
        }
    }

    /**
     * Counts the leading records older than one day and then removes that many from the head,
     * because LinkedList.remove() takes the first element. Counting stops at the first record that
     * is still fresh, so this relies on the list being oldest-first.
     */
    private fun trimExpiredEvents(eventList: LinkedList<PolicyRecord>?) {
        eventList?.let {
            val oneDayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            var count = 0
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.getTime() < oneDayAgo) {
                    count++
                } else {
                    break
                }
            }
            if (count > 0) {
                for (i in 1..count) {
                    it.remove()
                }
            }
        }
    }

    /**
     * Keeps the list in ascending time order. Example: times [10, 20, 30] and a new record at 25.
     * The last time, 30, is greater than 25 and the first time, 10, is less, so the backward scan
     * passes index 2 (30) and stops at index 1 (20 ≤ 25). The record goes in at index 2, giving
     * [10, 20, 25, 30]. A record with the same time as an existing one goes after it, except that
     * a time equal to the first record's time goes to the front through addFirst.
     */
    private fun insertEventSorted(eventList: LinkedList<PolicyRecord>?, record: PolicyRecord) {
        // 如果时间后的直接插入队尾即可
        // 如果时间前的遍历找到插入位置
        eventList?.let {
            val time = record.getTime()

            if (it.isNotEmpty()) {
                if (it.last().getTime() <= time) {
                    it.add(record)
                } else if (it.first().getTime() < time) {
                    for (i in it.size - 1 downTo 0) {
                        if (it[i].getTime() <= time) {
                            eventList.add(i + 1, record)
                            break
                        }
                    }
                } else {
                    it.addFirst(record)
                }
            } else {
                // list还为空，直接添加
                it.add(record)
            }
        }
    }

    /**
     * Starts one HandlerThread and returns a Handler on its looper. Tasks posted to it run one at
     * a time, in the order they were posted.
     */
    private object WorkerHandlerFactory : () -> Handler {
        override fun invoke(): Handler {
            val thread = HandlerThread(StringFog.decrypt(""))
            thread.start()
            return Handler(thread.looper)
        }
    }

    /**
     * Because this is an instance property, each PolicyLimiter starts its own worker thread, on
     * the first call that posts to it.
     */
    private val WORKER_HANDLER by lazy(
            WorkerHandlerFactory
    )

    /**
     * Declared inner so it can use the outer class's context to query the provider.
     */
    private inner class EventIndexLoader {
        fun buildEventIndex(): HashMap<PolicyEvent, LinkedList<PolicyRecord>> {
            val result = HashMap<PolicyEvent, LinkedList<PolicyRecord>>()
            PolicyEvent.values().forEach { event ->
                result[event] = LinkedList()
                val eventList = result[event]!!
                // Each event has its own try block, so one failing query leaves only that event's
                // list empty or partly filled, and loading goes on with the next event.
                try {
                    val cols = arrayOf(
                            StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""),
                            StringFog.decrypt(""), StringFog.decrypt("")
                    )
                    // Only rows from the last day are loaded, the same window that
                    // trimExpiredEvents and the provider cleanup in recordEvent keep.
                    val oneDayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
                    val where = StringFog.decrypt("") + oneDayAgo
                    val sort = StringFog.decrypt("")
                    val c = context.contentResolver.query(event.getUri(context), cols, where, null, sort)
                    c?.let {
                        if (it.moveToFirst()) {
                            do {
                                // Cursor columns 0 to 4 are read in the order of the PolicyRecord
                                // constructor: unitId, pkg, type, ut, time. This order must match
                                // both cols and the constructor.
                                val record = PolicyRecord(it.getString(0), it.getString(1), it.getInt(2), it.getString(3), it.getLong(4))
                                eventList.add(record)
                            } while (it.moveToNext())
                        }
                        c.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }
    }
}
