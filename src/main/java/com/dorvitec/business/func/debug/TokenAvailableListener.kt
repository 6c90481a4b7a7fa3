/*
 * Refreshes the debug activity's list each time a token becomes available.
 */
package com.dorvitec.business.func.debug

import com.dorvitec.business.func.record.activate.Activator

class TokenAvailableListener : Activator.OnTokenAvailable {
    override fun onTokenAvailable(token: String) {
        WKBLocalActivity.updateList()
    }
}
