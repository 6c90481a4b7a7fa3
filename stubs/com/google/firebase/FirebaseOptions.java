// Stand-in for Firebase core's FirebaseOptions (com.google.firebase.FirebaseOptions), which Maven serves only as an AAR.
package com.google.firebase;

public final class FirebaseOptions {
    private final String projectId;

    FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
