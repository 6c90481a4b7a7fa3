/*
 * Puts one OpaManager into wwkk.Ext and passes each FCM notification Intent straight to OpaHelper.
 */
package com.dorvitec.business.func.opa

import android.content.Intent
import com.cloud.opa.OpaHelper
import com.dorvitec.business.wwkk

class OpaManagerImpl private constructor() : OpaManager {

    override fun processFCMMixData(intent: Intent) {
        OpaHelper.processFCMMixData(intent)
    }

    companion object {
        @Volatile
        private var instance: OpaManagerImpl? = null

        fun registerInstance() {
            // Double-checked locking: the volatile read skips the lock once an instance exists.
            // The second check inside the lock keeps two threads from creating two instances.
            wwkk.Ext.setOpaManager(instance ?: synchronized(this) {
                instance ?: OpaManagerImpl().also { instance = it }
            })
        }
    }
}
