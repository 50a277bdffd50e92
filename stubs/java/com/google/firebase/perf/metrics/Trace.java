/*
 * Stand-in for Firebase Performance's Trace (Firebase is not served), written for this project:
 * a named timing with attributes, written to the device log (tag "Perf") when it stops.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt < 0) return;
        Log.d("Perf", name + " " + (SystemClock.elapsedRealtime() - startedAt) + " ms " + attributes);
        startedAt = -1;
    }
}
