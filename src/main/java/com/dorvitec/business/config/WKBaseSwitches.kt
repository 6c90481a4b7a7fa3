package com.dorvitec.business.config

import com.gardavio.android.armada.sdk.switches.SwitchUpdater

/**
 * The switches behind wwkk.switches(): the remote switches of the material spaces, which armada keeps.
 */
object WKBaseSwitches {
    /** Fetches the switches from the server when armada's request throttle allows it. */
    fun updateConfigFromNet() {
        SwitchUpdater.update()
    }
}
