/*
 * Stand-in for the connectionbuddy library (not served), written for this project: only the
 * members the app calls. Connectivity comes from the platform ConnectivityManager broadcast.
 */
package com.zplesac.connectionbuddy.interfaces;

import com.zplesac.connectionbuddy.models.ConnectivityEvent;

public interface ConnectivityChangeListener {
    void onConnectionChange(ConnectivityEvent event);
}
