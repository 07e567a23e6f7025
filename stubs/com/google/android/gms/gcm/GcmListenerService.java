/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (not served): a Service that hands each
 * delivered intent's sender ("from" extra) and extras to onMessageReceived on a worker thread, then
 * stops itself.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread("GcmListener") {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                        String from = data.getString("from");
                        data.remove("from");
                        onMessageReceived(from, data);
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
