/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served): a Service that
 * turns each delivered intent's string extras into a RemoteMessage and hands it to
 * onMessageReceived on a worker thread, then stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread("FirebaseMessaging") {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        onMessageReceived(RemoteMessage.fromBundle(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
