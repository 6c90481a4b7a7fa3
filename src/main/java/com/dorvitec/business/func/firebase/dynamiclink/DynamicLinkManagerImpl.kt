/*
 * Holds the link table and listener that DeepLinkHandler reads through sInstance. registerInstance
 * creates the single instance under a lock when needed and passes it to
 * wwkk.Ext.setDynamicLinkManager on every call. registerLinkData and setOnLinkReceiveListener
 * replace the stored values, and the other lifecycle methods do nothing.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import com.dorvitec.business.wwkk

class DynamicLinkManagerImpl private constructor() : DynamicLinkManager {

    /**
     * This stays null until registerLinkData is called; until then DeepLinkHandler skips matching
     * and opens the main screen.
     */
    internal var linkDataList: List<LinkData>? = null
    internal var onLinkReceiveListener: OnLinkReceiveListener? = null

    override fun init() {

    }

    override fun registerLinkData(linkDataList: List<LinkData>) {
        this.linkDataList = linkDataList
    }

    override fun setOnLinkReceiveListener(listener: OnLinkReceiveListener) {
        this.onLinkReceiveListener = listener
    }

    override fun doTest() {

    }

    override fun destroy() {

    }

    companion object {

        @Volatile
        internal var sInstance: DynamicLinkManagerImpl? = null

        fun registerInstance() {
            val ext = wwkk.Ext
            val ins = sInstance
            if (ins == null) {
                synchronized(this) {
                    val finalIns = sInstance
                    if (finalIns == null) {
                        val newInstance =
                            DynamicLinkManagerImpl()
                        sInstance = newInstance
                        ext.setDynamicLinkManager(newInstance)
                        return
                    }
                    ext.setDynamicLinkManager(finalIns)
                    return
                }
            }
            ext.setDynamicLinkManager(ins)

        }
    }
}
