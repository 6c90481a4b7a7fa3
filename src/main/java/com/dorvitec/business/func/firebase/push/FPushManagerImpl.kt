/*
 * Creates one FPushManagerImpl lazily under double-checked locking and registers it with wwkk.Ext;
 * the instance only stores the host's optional push assist.
 */
package com.dorvitec.business.func.firebase.push

import com.dorvitec.business.wwkk

class FPushManagerImpl private constructor() : FPushManager {

    override var firebasePushAssist: FirebasePushAssist? = null

    companion object {
        @Volatile
        private var instance: FPushManagerImpl? = null

        fun registerInstance() {
            wwkk.Ext.setFPushManager(instance ?: synchronized(this) {
                instance ?: FPushManagerImpl().also { instance = it }
            })
        }
    }
}
