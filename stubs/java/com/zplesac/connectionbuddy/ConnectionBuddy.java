/*
 * Stand-in for the connectionbuddy library (not served), written for this project: only the
 * members the app calls. Connectivity comes from the platform ConnectivityManager broadcast.
 */
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zplesac.connectionbuddy.cache.ConnectionBuddyCache;
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;
import com.zplesac.connectionbuddy.models.ConnectivityState;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells each registered listener when the device goes on or off line; a listener hears a state
 * only when it differs from the last one it heard (see ConnectionBuddyCache).
 */
public class ConnectionBuddy {
    private static final ConnectionBuddy INSTANCE = new ConnectionBuddy();
    private ConnectionBuddyConfiguration configuration;
    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();

    public static ConnectionBuddy getInstance() {
        return INSTANCE;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
    }

    private ConnectivityState currentState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return ConnectivityState.UNDEFINED;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
    }

    public void registerForConnectivityEvents(final Object key, final ConnectivityChangeListener listener) {
        if (configuration == null || receivers.containsKey(key)) return;
        final Context context = configuration.getContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ConnectivityState state = currentState(context);
                if (state != ConnectionBuddyCache.getLastNetworkState(key)) {
                    ConnectionBuddyCache.setLastNetworkState(key, state);
                    listener.onConnectionChange(new ConnectivityEvent(state));
                }
            }
        };
        receivers.put(key, receiver);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }

    public void unregisterFromConnectivityEvents(Object key) {
        BroadcastReceiver receiver = receivers.remove(key);
        if (receiver != null && configuration != null) configuration.getContext().unregisterReceiver(receiver);
    }
}
