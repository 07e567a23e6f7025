package com.belvalin.ember.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that does nothing; ProcessKiller starts it just before killing the process.
 */
public class EmptyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
