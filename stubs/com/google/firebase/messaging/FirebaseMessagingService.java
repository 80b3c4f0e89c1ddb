/*
 * Stand-in for Firebase's FirebaseMessagingService: no push channel exists here, so the host (a
 * test or a run) creates the service and calls onMessageReceived / onNewToken itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) { }

    public void onNewToken(String token) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
