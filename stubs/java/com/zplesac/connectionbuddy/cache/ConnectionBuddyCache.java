/*
 * Stand-in for the connectionbuddy library (not served), written for this project: only the
 * members the app calls. Connectivity comes from the platform ConnectivityManager broadcast.
 */
package com.zplesac.connectionbuddy.cache;

import com.zplesac.connectionbuddy.models.ConnectivityState;

import java.util.HashMap;
import java.util.Map;

/** The last state each registered listener heard. */
public class ConnectionBuddyCache {
    private static final Map<Object, ConnectivityState> LAST = new HashMap<>();

    public static synchronized ConnectivityState getLastNetworkState(Object key) {
        return LAST.get(key);
    }

    public static synchronized void setLastNetworkState(Object key, ConnectivityState state) {
        LAST.put(key, state);
    }

    public static synchronized void clearLastNetworkState(Object key) {
        LAST.remove(key);
    }
}
