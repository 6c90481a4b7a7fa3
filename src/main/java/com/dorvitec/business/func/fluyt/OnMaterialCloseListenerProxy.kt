package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialCloseListener

/**
 * Passes the close on to the host's listener until [clearListener].
 */
class OnMaterialCloseListenerProxy(private var listener: OnMaterialCloseListener?) : OnMaterialCloseListener {

    override fun onMaterialClose() {
        listener?.onMaterialClose()
    }

    fun clearListener() {
        listener = null
    }
}
