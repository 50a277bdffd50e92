/*
 * Stand-in for the connectionbuddy library (not served), written for this project: only the
 * members the app calls. Connectivity comes from the platform ConnectivityManager broadcast.
 */
package com.zplesac.connectionbuddy.models;

public enum ConnectivityState {
    CONNECTED, DISCONNECTED, UNDEFINED
}
