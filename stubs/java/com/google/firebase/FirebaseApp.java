/*
 * Stand-in for Firebase's FirebaseApp (Firebase is not served), written for this project: only
 * the members the app calls. There is no Firebase project behind it.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
