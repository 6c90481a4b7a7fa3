/*
 * Reads and overwrites a Long counter kept through SharePreUtils under a decrypted key.
 */
package com.dorvitec.business.config

import com.dorvitec.business.utils.SharePreUtils
import com.yz.fortune.runner.StringFog

object WKBaseOnlineConfig {

var WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX = StringFog.decrypt("")
    private set


     /**
      * Returns 0 when nothing is stored under the key.
      */
     fun autoLSMandatoryCount(): Long{
         return SharePreUtils.getInstance().getLong(
             WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX,
             0
         )
    }
    /**
     * Stores count exactly as given and replaces the previous value, so passing 0 restarts the
     * counter.
     */
    fun resetAutoLSMandatoryCount(count: Long ){
            SharePreUtils.getInstance().putLong(
                WKBASE_ONLINE_CONFIG_AUTO_LS_MANDATORY_MAX, count)
    }

}
