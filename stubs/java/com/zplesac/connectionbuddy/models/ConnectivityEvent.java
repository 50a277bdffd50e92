/*
 * Stand-in for the connectionbuddy library (not served), written for this project: only the
 * members the app calls. Connectivity comes from the platform ConnectivityManager broadcast.
 */
package com.zplesac.connectionbuddy.models;

public class ConnectivityEvent {
    private final ConnectivityState state;

    public ConnectivityEvent(ConnectivityState state) {
        this.state = state;
    }

    public ConnectivityState getState() {
        return state;
    }
}
