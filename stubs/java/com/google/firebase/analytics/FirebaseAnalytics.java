/*
 * Stand-in for Firebase Analytics (Firebase is not served), written for this project: only the
 * members the app calls. Events go to the device log (tag "Analytics") instead of a server.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("Analytics", name + " " + params);
    }
}
