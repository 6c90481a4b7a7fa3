/*
 * Decides whether an activation token is usable and defers work until it is. The decision comes
 * either from an installed delegate or from the token and version stored in shared preferences,
 * together with Activator. tokenValidAction queues callbacks in a shared list and registers one
 * listener with Activator; the queue is drained at once when checkToken passes, or later when the
 * listener hears of a new token. When the check fails and no delegate is set, checkToken itself
 * starts activation.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import android.text.TextUtils
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.util.concurrent.CopyOnWriteArrayList

internal object TokenProvider {

    /**
     * token 可用时的回调
     */
    interface TokenValidActionCallBack {
        fun onSuccess()
    }

    private var mDelegate: ITokenProviderDelegate? = null

    private var mTokenListener: Activator.OnTokenAvailable? =
        null


    /**
     * The list is created on first use; as a copy-on-write list, it lets callbacks be removed
     * while it is being iterated.
     */
    private var callBacks: CopyOnWriteArrayList<TokenValidActionCallBack>? =
        null

    fun setTokenProviderDelegate(delegate: ITokenProviderDelegate) {
        mDelegate = delegate
    }

    /**
     * 获取token
     */
    fun getToken(context: Context?): String? = if (mDelegate != null) {
        // When a delegate is set, a null context throws here.
        mDelegate!!.getToken(context!!)
    } else {
        SharePreUtils.getInstance().getStringValue(SettingId.ACTIVATE_TOKEN)
    }

    /**
     * 检查token是否可用
     */
    fun checkToken(context: Context?): Boolean {
        return if (mDelegate != null) {
            mDelegate!!.checkToken(context!!)
        } else {
            val token = getToken(context)

            // A stored token counts only if the app version is the one it was activated with;
            // otherwise activation starts and the method returns false.
            if (!TextUtils.isEmpty(token) && !isUpgrade(context)) {
                return true
            }

            Activator.getInstance(context!!).activate()
            false
        }
    }

    /**
     * For example, a stored version of 12 with an app version of 13 gives true, while a stored
     * version of 0 gives false.
     */
    fun isUpgrade(context: Context?): Boolean {
        val appVersion = Utils.getVersionCode(context!!)
        val activateVersion =
            SharePreUtils.getInstance(context).getIntValue(SettingId.LAST_ACTIVATE_VERSION)

        // 版本未激活过不算升级
        return activateVersion != 0 && appVersion != activateVersion
    }

    /**
     * 当 token 可用时的回调，如果当前就可用则立即回调
     * 否则要求发送激活请求
     */
    @Synchronized
    fun tokenValidAction(callback: TokenValidActionCallBack?) {
        if (callback == null) {
            return
        }

        var callbacks =
            callBacks
        if (callbacks == null) {
            callbacks = CopyOnWriteArrayList()
            callBacks = callbacks
        }
        callbacks!!.add(callback)

        // Only one listener exists at a time; later calls reuse it while it is still pending.
        if (mTokenListener == null) {
            mTokenListener = object :
                Activator.OnTokenAvailable {
                override fun onTokenAvailable(token: String) {
                    mTokenListener = null

                    callBacks?.forEach {
                        it.onSuccess()
                        callBacks!!.remove(it)
                    }
                }

            }
        }
        val app = wwkk.app().applicationContext
        val activator = Activator.getInstance(
            app
        )

        // The listener is registered before the check because checkToken may start an activation
        // that reports back through it.
        activator.registerActivateListener(mTokenListener)

        if (checkToken(
                wwkk.app()
            )
        ) {
            activator.unregisterActivateListener(mTokenListener)
            mTokenListener = null

            // Each callback is removed after it runs, so a queued callback is not run again on a
            // later drain.
            callBacks!!.forEach {
                it.onSuccess()
                callBacks!!.remove(it)
            }
        }
    }

    @Synchronized
    fun removeTokenValidAction(callback: TokenValidActionCallBack): Boolean {
        // Returns false when no callback was ever queued.
        return callBacks?.remove(callback) ?: false
    }
}
