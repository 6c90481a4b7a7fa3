// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (served only as an AAR): a plain android.app.Service.
// No messaging server reaches this machine; whoever delivers a message or a token calls onMessageReceived / onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
