/*
 * Wraps a MaterialImpl as an INotificationMaterial and passes showing through to
 * NotificationMaterialImpl. The cast when a field is initialised throws ClassCastException for any
 * other impl type.
 */
package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.sdk.PlacementInfo

class NotificationMaterial(
    placementInfo: PlacementInfo,
    impl: MaterialImpl,
    requestTime: Long,
    space: Int) : BaseMaterial(placementInfo, impl, requestTime, space), INotificationMaterial {

    private val notificationImpl = impl as NotificationMaterialImpl

    override fun showAsNotification() {
        notificationImpl.showAsNotification()
        // Runs after the impl call returns, whatever that call did.
        setShowing(false)
    }

}
