/*
 * Stand-in for Firebase Cloud Messaging's service (Firebase is not served), written for this
 * project: only the members the app overrides. No push server delivers to it; a test or the app
 * may call onMessageReceived / onNewToken itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
