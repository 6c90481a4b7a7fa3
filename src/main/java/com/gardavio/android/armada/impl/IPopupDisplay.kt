package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IPopupMaterial

/**
 * Shows a popup material full screen.
 */
interface IPopupDisplay {
    fun showAsPopup(material: IPopupMaterial, adUnitId: String?)
}
