/*
 * Stand-in for Firebase Performance's URL connection wrapper (Firebase is not served), written for
 * this project: the connection is handed back unmeasured.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
