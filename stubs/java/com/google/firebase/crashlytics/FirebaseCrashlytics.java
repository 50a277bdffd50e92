/*
 * Stand-in for Firebase Crashlytics (Firebase is not served), written for this project: only the
 * members the app calls. Reports go to the device log (tag "Crashlytics") instead of a server.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled = false;
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.w("Crashlytics", "user " + userId, throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
