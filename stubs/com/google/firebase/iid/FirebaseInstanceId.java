// Stand-in for Firebase's legacy instance id (com.google.firebase.iid.FirebaseInstanceId, served only as an AAR).
// No Firebase server here: the instance's push token is a random id made on first request, dropped by deleteInstanceId.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
