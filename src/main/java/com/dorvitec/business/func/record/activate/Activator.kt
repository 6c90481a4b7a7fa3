/*
 * Runs the activation call on a background thread, one run at a time, and hands the resulting
 * token to the listeners that are waiting. The single instance owns the state: a listener list
 * that each successful run empties as it notifies, and the isActivating flag that blocks new runs
 * until the current one ends.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import android.text.TextUtils
import com.cloud.sdk.activate.ActivateClient
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 激活：通过激活服务取得 token，存入 SettingId 的 key 并记录激活时的版本，
 * 然后通知已注册的监听（每个监听只通知一次）
 */
class Activator private constructor(private val context: Context) {

    interface OnTokenAvailable {
        fun onTokenAvailable(token: String)
    }

    /**
     * A copy-on-write list, so the worker thread can iterate and remove listeners while other
     * threads register or unregister.
     */
    private val listeners = CopyOnWriteArrayList<OnTokenAvailable>()

    /**
     * Volatile because the worker thread clears it while activate() reads it under the instance
     * lock.
     */
    @Volatile
    private var isActivating = false

    fun registerActivateListener(listener: OnTokenAvailable?) {
        if (listener != null) {
            // addIfAbsent means a listener registered twice is still notified only once.
            listeners.addIfAbsent(listener)
        }
    }

    fun unregisterActivateListener(listener: OnTokenAvailable?) {
        listeners.remove(listener)
    }

    /**
     * 在子线程激活，正在激活时不重复发起；有旧 token 时用它重新激活
     */
    @Synchronized
    fun activate() {
        // A call made during a run returns at once. A listener registered before that run's loop
        // starts still receives the token.
        if (isActivating) {
            return
        }
        isActivating = true
        Thread {
            try {
                val sp = SharePreUtils.getInstance(context)
                // Example: a fresh install has no ACTIVATE_OLD_TOKEN, so type is 0. After one
                // success the old token is stored, so later runs send 1.
                val type = if (TextUtils.isEmpty(sp.getStringValue(SettingId.ACTIVATE_OLD_TOKEN))) 0 else 1
                val token = ActivateClient.getInstance().activate(context, type)
                // With a null or empty token nothing is stored and the listeners stay registered
                // for the next run.
                if (!TextUtils.isEmpty(token)) {
                    sp.setStringValue(SettingId.ACTIVATE_TOKEN, token)
                    sp.setStringValue(SettingId.ACTIVATE_OLD_TOKEN, token)
                    sp.setIntValue(SettingId.LAST_ACTIVATE_VERSION, Utils.getVersionCode(context))
                    for (listener in listeners) {
                        // Each listener is removed before it is called, so it hears only once. The
                        // loop walks a snapshot, so the removal does not disturb it.
                        listeners.remove(listener)
                        listener.onTokenAvailable(token)
                    }
                }
            } finally {
                // The flag is cleared even when activation throws, so a later activate() can start
                // a new run.
                isActivating = false
            }
        }.start()
    }

    companion object {
        @Volatile
        private var sInstance: Activator? = null

        @JvmStatic
        fun getInstance(context: Context): Activator =
            sInstance ?: synchronized(this) {
                // The application context is kept so the singleton holds no Activity. The first
                // caller's context is the one used.
                sInstance ?: Activator(context.applicationContext).also { sInstance = it }
            }
    }
}
