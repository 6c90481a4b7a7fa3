package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialClickListener

/**
 * Passes the click on to the host's listener until [clearListener].
 */
class OnMaterialClickListenerProxy(private var listener: OnMaterialClickListener?) : OnMaterialClickListener {

    override fun onMaterialClick() {
        listener?.onMaterialClick()
    }

    fun clearListener() {
        listener = null
    }
}
