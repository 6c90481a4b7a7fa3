package com.gardavio.android.armada.impl

/**
 * A platform's material that shows as a notification.
 */
abstract class NotificationMaterialImpl : MaterialImpl() {
    abstract fun showAsNotification()
}
