/*
 * Base loader bound to one space and placement. Subclasses implement requestMaterial(context,
 * count) and report back through the protected success, failure and ecpm callbacks, which forward
 * to one ILoadImplListener. Before passing materials on, the success callbacks stamp each material
 * with this loader's ssp id, space, placement and search id. The four-argument request first
 * records the request time and placement on the space's tracker. The listener has to be set before
 * results arrive. Without it, success and failure reports are dropped and materials stay
 * unstamped.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.Intent
import android.os.Looper

import com.gardavio.android.armada.api.ChoicePlacement
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.metis.quality.model.AdRequestStateMessage
import com.safedk.android.utils.Logger

abstract class LoadImpl internal constructor(
    protected var mSpace: Int,
    protected var mPlacement: String
) {
    private var mListener: ILoadImplListener? = null
    /**
     * This is read only when materials are stamped on success. Changing it later does not touch
     * materials already delivered.
     */
    var searchId: String? = null
    private var choicePlacement: ChoicePlacement? = null

    abstract fun getSspId(): Int

    abstract fun getMaxTimeOutTime() : Long

    open fun getLooper(): Looper? {
        return null
    }

    fun setChoicePlacement(choicePlacement: ChoicePlacement?) {
        this.choicePlacement = choicePlacement
    }

    /**
     * Falls back to ChoicePlacement.TR when nothing was set or null was set.
     */
    fun getChoicePlacement(): ChoicePlacement {
        return this.choicePlacement ?: ChoicePlacement.TR
    }

    abstract fun requestMaterial(context: Context, count: Int)

    open fun requestMaterial(context: Context, count: Int, atFirst: Boolean, extrasInfo: Map<String, String>?) {
        val tracker = MaterialTracker.getMaterialTracker(mSpace)
        // A space with no tracker still gets its request, just without the timestamp or placement
        // recorded.
        if (tracker != null) {
            tracker.requestTime = System.currentTimeMillis()
            tracker.placement = mPlacement
        }
        // This default ignores atFirst and extrasInfo and passes only context and count to the
        // abstract overload.
        requestMaterial(context, count)
    }

    open fun destroy() {
        //Empty implementation
    }

    fun setLoadImplListener(listener: ILoadImplListener) {
        mListener = listener
    }

    protected fun onLoadSucceed(impl: MaterialImpl) {
        // Stamping sits inside the listener check. With no listener, the material keeps its
        // defaults, for example sspId 0.
        if (mListener != null) {
            impl.sspId = getSspId()
            impl.materialSpace = mSpace
            impl.placement = mPlacement
            impl.searchId = searchId
            mListener?.onLoadSucceed(impl)
        }
    }

    /**
     * This is the list form of the single-material stamping. Every item is tagged before the whole
     * list goes to the listener in one call.
     */
    protected fun onLoadSucceed(implList: List<MaterialImpl>) {
        if (mListener != null) {
            for (impl in implList) {
                impl.sspId = getSspId()
                impl.materialSpace = mSpace
                impl.placement = mPlacement
                impl.searchId = searchId
            }
            mListener?.onLoadSucceed(implList)
        }
    }

    protected fun onLoadFailed(throwable: Throwable) {
        if (mListener != null) {
            mListener?.onLoadFailed(throwable)
        }
    }

    protected fun onLoadFailed(errMsg: String?) {
        if (mListener != null) {
            mListener?.onLoadFailed(errMsg)
        }
    }

    protected fun onLoadFailed(errCode: Int) {
        if (mListener != null) {
            mListener?.onLoadFailed(errCode)
        }
    }

    protected fun onLoadFailed(code: Int, msg: String) {
        if (mListener != null) {
            mListener?.onLoadFailed(code, msg)
        }
    }

    abstract fun supportTimeOut(): Boolean

    abstract fun onTimeOut()

    open fun notMetCondition(): String? = null

    abstract fun getLoaderType(): IMaterialLoaderType
    //ecpm update
    open fun supportEcpmUpdate(): Boolean = false

    /**
     * The ecpm and error-code callbacks only forward. They stamp nothing and are dropped silently
     * when there is no listener.
     */
    protected fun onEcpmUpdated(ecpm: Double) {
        mListener?.onEcpmUpdated(ecpm)
    }

    protected fun onEcpmUpdateFailed() {
        mListener?.onEcpmUpdateFailed()
    }

    protected fun recordErrorCode(errMsg: String, errCode: Int) {
        mListener?.recordErrorCode(errMsg, errCode)
    }

    private var mAdRequestStateMessage: AdRequestStateMessage? = null

    open fun getRequestMsg(): AdRequestStateMessage? {
        return mAdRequestStateMessage
    }

    open fun setRequestMsg(requestMsg: AdRequestStateMessage) {
        mAdRequestStateMessage = requestMsg
    }

    /**
     * Returns the same value as getSspId, under a second name.
     */
    fun getSSPId(): Int {
       return getSspId()
   }

    /**
     * Subclasses can override this to change how a CTA intent is launched. The default goes
     * through safeStartActivity.
     */
    open fun startCTAActivity(context: Context, intent: Intent) {
        safeStartActivity(context, intent)
    }

    companion object {
        // Logs the call and skips a missing intent before starting the activity
        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            // The log line is written before the null check, so the call is logged even when the
            // intent is then skipped.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            // The intent starts as given and no flags are added here. From a non-Activity context,
            // the caller must already have set FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent)
        }
    }
}
