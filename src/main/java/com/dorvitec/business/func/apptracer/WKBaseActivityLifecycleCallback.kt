/*
 * Tracks activity lifecycles to detect when the app enters the foreground or background and which
 * page is on top, and drives page tracing, activity records and Crashlytics keys.
 * startAndStopCount rises on each start and falls on each stop, and a start that brings it to one
 * counts as entering the foreground. Background is declared when the activity that stops is the
 * one onActivityResumed last recorded as top. When an activity is stopped for a configuration
 * change, its simple name is flagged in mConfigurationChange. The following start and resume are
 * then not treated as a new entry or page view, and that resume clears the flag.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.collection.SimpleArrayMap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.space.common.performance.MonitorCompat
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.lang.ref.WeakReference

class WKBaseActivityLifecycleCallback(private val mAppStateChangedListener: AppStateChangedListener?) :
    Application.ActivityLifecycleCallbacks {
        /**
         * Both fields hold simple class names and are set only in onActivityResumed; topActivity
         * is cleared when the app goes to the background.
         */
        var lastTopActivity: String? = null
            private set
        var topActivity: String? = null
            private set

        /**
         * Counts activities that are started and not yet stopped.
         */
        private var startAndStopCount = 0

        /**
         * key: activity's simple name
         * value: configuration change flag
         */
        private val mConfigurationChange = SimpleArrayMap<String, Boolean>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            try {
                FirebaseCrashlytics.getInstance()
                    .setCustomKey(StringFog.decrypt(""), activity.javaClass.simpleName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            MonitorCompat.get().onActivityCreated(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // Example: A starts (count 1, foreground fires). A opens B, so B starts (2) and A
            // stops (1), with no new event. If the only activity is rotated, it stops first (0),
            // but the flag set there blocks the event when it starts again (1).
            startAndStopCount++
            if (!isConfigurationChanged(activity) && startAndStopCount == 1) {
                wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
                if (mAppStateChangedListener != null) {
                    mAppStateChangedListener.onAppEnterForeground(
                        activity.javaClass.simpleName,
                        WeakReference(activity)
                    )
                }
            }
        }

        /** 记录当前页面 */
        override fun onActivityResumed(activity: Activity) {
            // A resume after a configuration change only clears the flag, so the page is not
            // traced again and the top activity stays the same.
            if (isConfigurationChanged(activity)) {
                mConfigurationChange.put(activity.javaClass.simpleName, false)
            } else {
                // The top page shifts and a new page session starts before traceStart.
                // onActivityPaused ends the same trace unless the activity is changing
                // configurations.
                lastTopActivity = topActivity
                topActivity = activity.javaClass.simpleName
                wwkk.tracer().refreshPageSessionId() // 刷新当前页面的 session id
                wwkk.tracer().traceStart(
                    activity.javaClass.simpleName, PageType.activity
                )
                logJump()
            }
            // Runs on every resume, including after a configuration change, and pairs with
            // enterBackground in onActivityPaused.
            MonitorCompat.get().enterForeground()

            try {
                FirebaseCrashlytics.getInstance()
                    .setCustomKey(StringFog.decrypt(""), activity.javaClass.simpleName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 用户维度的活跃度
            try {
                // A failure here is reported to Crashlytics and as a data point but does not stop
                // the resume.
                recordActiveInfo(activity)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                wwkk.dp().record(StringFog.decrypt(""), StringFog.decrypt(""))
                e.printStackTrace()
            }
        }

        /**
         * 记录用户活跃度
         */
        private fun recordActiveInfo(activity: Activity) {
            wwkk.dp().openActiveRecord()

            wwkk.dp().openRdauActiveRecord(activity.javaClass.simpleName)

            wwkk.appsflyer().loyalUserRecord()
        }

        override fun onActivityPaused(activity: Activity) {
            MonitorCompat.get().enterBackground()
            // This is skipped during a configuration change, matching the resume that then skips
            // traceStart. WKBaseActivity subclasses may attach extra page info to the trace end.
            if (!activity.isChangingConfigurations) {
                var pageInfo: Map<String, Any>? = null
                if (activity is WKBaseActivity) {
                    pageInfo = activity.getAdditionalPageInfo()
                }
                wwkk.tracer().traceEnd(
                    activity.javaClass.simpleName, true,
                    PageType.activity, pageInfo
                )
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The count drops even on configuration changes. The flag stored below makes the next
            // start skip the foreground event.
            startAndStopCount--
            if (activity.isChangingConfigurations) {
                mConfigurationChange.put(activity.javaClass.simpleName, true)
            } else {
                // Only the activity last recorded as top triggers background, and clearing
                // topActivity keeps a later stop from firing again. Example: A opens B, B resumes
                // (top is B) and A stops, so no event. Pressing home then stops B and the event
                // fires.
                if (topActivity != null && topActivity == activity.javaClass.simpleName) {
                    wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
                    topActivity = null
                    if (mAppStateChangedListener != null) {
                        mAppStateChangedListener.onAppEnterBackground(
                            activity.javaClass.simpleName,
                            WeakReference(activity)
                        )
                    }
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            try {
                // Sets a Crashlytics custom key to an empty value when any activity is destroyed.
                FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Every activity destroy triggers a dp send, and errors are only printed.
            try {
                // 上报dp(打点信息)数据
                wwkk.dp().send()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * 是否因为设置更改而发生了onStop事件
         * 在onStop中保存标记，在onStart、onResume中判断，
         * 此时就可以判断出是不是因为configuration 改变了
         */
        private fun isConfigurationChanged(activity: Activity): Boolean {
            // An activity never stopped for a configuration change has no entry and reads as
            // false. Keys are simple names, so two instances of the same class share one flag.
            val changed = mConfigurationChange[activity.javaClass.simpleName]
            return changed ?: false
        }

        private fun logJump() {
            // Only debug builds log the page jump, and empty names are printed as null.
            if (!wwkk.isDebug()) {
                return
            }
            val lastTop =
                if (TextUtils.isEmpty(lastTopActivity)) null else lastTopActivity
            val top = if (TextUtils.isEmpty(topActivity)) null else topActivity
            Log.i(
                StringFog.decrypt(""), StringFog.decrypt("") +
                        lastTop + StringFog.decrypt("") + top
            )
        }
    }
