// Stands in for Firebase Instance ID (Google's push registration service on the device, which
// can't run here): each install gets one token, kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token of this install. */
    public String getToken() {
        return token;
    }
}
