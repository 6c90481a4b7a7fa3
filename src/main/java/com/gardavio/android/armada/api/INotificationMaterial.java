package com.gardavio.android.armada.api;

/**
 * A material that shows itself as a notification.
 */
public interface INotificationMaterial extends IMaterial {
    void showAsNotification();
}
