/*
 * Connects an analytics tracer to the app. init gives Tracer a config that copies each recorded
 * event's map and passes it to wwkk.dp().recordByType; in debug builds it also logs a two-line
 * summary of the event. init then relays the foreground and background changes reported by
 * wwkk.tracer() to Tracer's trace manager and sets a background limit. The click methods forward
 * to AutoTrack only after init has finished, so calls made earlier are dropped. A double-checked
 * lazy singleton supplies the shared instance.
 */
package com.dorvitec.business.func.autobots

import android.app.Activity
import android.app.Application
import com.biggroup.tracker.tracer.AutoTrack
import com.biggroup.tracker.tracer.ITraceConfig
import com.biggroup.tracker.tracer.Tracer
import com.cloud.us.core.DPRecorder
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import com.yz.fortune.runner.StringFog
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the only way to get an instance is the companion's instance
 * getter.
 */
class AutobotsManager private constructor() {
    /**
     * This flag is set only as the last step of init and is never cleared.
     */
    private var isInitialized = false

    /**
     * 初始化
     *
     * @param application Application
     */
    fun init(application: Application) {
        //Tracer
        Tracer.init(application, wwkk.isDebug(), object : ITraceConfig {
            // Tracer calls this for each event. The debug block only builds a log message; the
            // record call at the end runs in every build.
            override fun onRecord(pageName: String, eventName: String, map: Map<String, String>) {
                // Copies the entries into a new HashMap, so recordByType receives its own map
                // rather than the one Tracer passed in.
                val traceMap = HashMap<String, String>()
                for ((key, value) in map) {
                    traceMap[key] = value
                }
                if (wwkk.isDebug()) {
                    // Falls back to eventName when the map has no page entry, so currentPage is
                    // never null.
                    val currentPage = if (eventName == StringFog.decrypt("")) StringFog.decrypt("") else map[StringFog.decrypt("")] ?: eventName
                    val sb = StringBuilder()
                    val eventInfo = map[StringFog.decrypt("")] ?: StringFog.decrypt("")
                    // Cuts at the first separator, or takes the whole length when there is none.
                    // For an eight-character eventInfo with its separator at index 3, eventPrefix
                    // is the first three characters.
                    val index = if (eventInfo.contains(StringFog.decrypt(""))) eventInfo.indexOf(StringFog.decrypt("")) else eventInfo.length
                    val eventPrefix = eventInfo.substring(0, index)
                    // Which key supplies eventVal depends on eventName.
                    val eventVal = map[if (eventName == StringFog.decrypt("")) StringFog.decrypt("") else StringFog.decrypt("")]
                    //构建展示内容
                    //第1行
                    sb.append(String.format(StringFog.decrypt(""), map[StringFog.decrypt("")]))
                    // eventVal has no fallback, so a missing entry is formatted as the text null.
                    sb.append(String.format(StringFog.decrypt(""), eventVal))
                    if (eventName == StringFog.decrypt("")) {
                        sb.append(String.format(StringFog.decrypt(""), eventName))
                        sb.append(String.format(StringFog.decrypt(""), currentPage))
                    } else {
                        sb.append(String.format(StringFog.decrypt(""), eventName))
                        sb.append(String.format(StringFog.decrypt(""), currentPage))
                    }
                    sb.append(String.format(StringFog.decrypt(""), eventPrefix))
                    if (currentPage.startsWith(StringFog.decrypt(""))) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    } else {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    }
                    if (eventName == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    } else if (currentPage == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    } else if (eventName == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    }
                    // Ends the first display line. The second line gets content only in the two
                    // branches below.
                    sb.append("\n")
                    //第2行
                    if (currentPage.startsWith(StringFog.decrypt(""))) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                        if (currentPage.contains(StringFog.decrypt(""))) {
                            sb.append(StringFog.decrypt(""))
                            // This lookup has no fallback, so a missing key appends the text null.
                            sb.append(map[StringFog.decrypt("")])
                        }
                    } else if (eventName == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(map[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    }
                    wwkk.logw(StringFog.decrypt(""), sb.toString())
                }
                // This call sits outside the debug check, so events are recorded in release builds
                // as well.
                wwkk.dp().recordByType(pageName, eventName, traceMap)
            }

            override fun getSessionID(): String {
                // Takes the session ID from the app's own tracer, so Tracer events share the app
                // session.
                return wwkk.tracer().appSessionId
            }

            override fun getTimeStamp(): Long {
                return DPRecorder.getReasonableTime()
            }

        })

        // Fetched once, when init runs. The result may be null, which is why the listener uses
        // safe calls.
        val traceManager = Tracer.getInstance().traceManager
        //设置前后台状态变化监听
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(source: String, reference: WeakReference<Activity>) {
                // Passes the weak activity reference through as-is, so the activity is not held
                // strongly.
                traceManager?.onAppFront(reference)
            }

            override fun onAppEnterBackground(source: String, reference: WeakReference<Activity>) {
                traceManager?.onAppBackground(reference)
            }
        })
        //后台时长上限：2 分钟
        Tracer.getInstance().setAppBackgroudTimeLimitInMillis(2 * 60 * 1000L);
        // Set only after all setup above has finished, so the click methods stay inactive until
        // Tracer is fully configured.
        isInitialized = true
    }

    /**
     * pushnotification的click动作
     *
     * @param dataString String
     */
    fun onPushNotificationClick(dataString:String) {
        // A click reported before init is ignored, not queued.
        if (isInitialized) {
            AutoTrack.onPushNotificationClick(dataString)
        }

    }

    /**
     * normal通知栏的click动作
     */
    fun onNormalNotificationClick(sessionID: String?, pageid: String?, mainData: Boolean) {
        if (isInitialized) {
            AutoTrack.onNormalNotificationClick(sessionID, pageid, mainData)
        }
    }

    /**
     * 外弹卡片点击上报
     */
    fun onOuterPopupClick(pageId: String?, dp: String?) {
        if (isInitialized) {
            AutoTrack.onOuterPopupClick(pageId, dp)
        }

    }


    /**
     * 是否展示调试UI
     *
     * @param show Boolean
     */
    fun setDebugViewEnable(show: Boolean) {
        // Unlike the click methods, this call does not check isInitialized.
        Tracer.getInstance().setShowDebugView(show)
    }

    companion object {
        /**
         * Volatile makes a newly assigned instance visible to other threads reading mInstance
         * outside the lock.
         */
        @Volatile
        private var mInstance: AutobotsManager? = null
        /**
         * The type is nullable, but by the time the getter returns, mInstance has been assigned.
         */
        val instance: AutobotsManager?
            get() {
                if (mInstance == null) {
                    // The check is repeated inside the lock, so two threads that both saw null
                    // create only one instance.
                    synchronized(AutobotsManager::class.java) {
                        if (mInstance == null) {
                            mInstance = AutobotsManager()
                        }
                    }
                }
                return mInstance
            }
    }
}
