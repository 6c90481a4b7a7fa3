package com.dorvitec.business.func.debug

import com.dorvitec.business.func.record.activate.Activator

class TokenAvailableListener : Activator.OnTokenAvailable {
    override fun onTokenAvailable(s: String) {
        WKBLocalActivity.updateList()
    }
}
