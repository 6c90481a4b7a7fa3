/*
 * Base for one loaded material. It carries the ssp id, placement and space a loader stamps on it,
 * through internal setters, plus a public search id. It forwards click, close and shown events to
 * one listener. The expiry and impression hooks have default values or no-ops that subclasses can
 * override.
 */
package com.gardavio.android.armada.impl

abstract class MaterialImpl {

    private var mListener: IMaterialImplListener? = null

    var sspId: Int = 0
        internal set

    var placement: String? = null
        internal set

    var materialSpace: Int = 0
        internal set

    var searchId: String? = null

    fun setMaterialImplListener(listener: IMaterialImplListener) {
        mListener = listener
    }

    abstract fun getMaterialType(): Int

    open fun getValidTime(): Long = 0L

    /**
     * 3,300,000 ms is 55 minutes.
     */
    open fun getDefaultExpireTime(): Long = 3300000L

    abstract fun destroy()

    open fun onClick() {
        if (mListener != null) {
            mListener?.onClick()
        }
    }

    fun onClose() {
        if (mListener != null) {
            mListener?.onClose()
        }
    }

    fun onSSPShown() {
        if (mListener != null) {
            mListener?.onSSPShown()
        }
    }

    /**
     * Empty by default. Only subclasses that override it do anything on an impression.
     */
    open fun onRecordImpression() {
    }
}
