// Stand-in for Firebase core (com.google.firebase.FirebaseApp), which Maven serves only as an AAR.
// This app ships no Firebase project config, so, as the real one does then, getInstance() refuses with IllegalStateException.
package com.google.firebase;

public final class FirebaseApp {
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
