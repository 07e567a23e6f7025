package com.belvalin.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratadex.marsdaemon.RestartCounter;

/**
 * Keep-alive service started on boot, on restart broadcasts and from the main screen, so the
 * process that receives pushes stays up. The system restarts it after a kill until RestartCounter
 * says it has been restarted too often since the app was last quit.
 */
public class GcmNannyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (RestartCounter.shouldNotRestart(this)) {
            stopSelf();
            // NOT_STICKY together with stopSelf keeps the system from recreating it after this
            // start.
            return START_NOT_STICKY;
        }
        // STICKY asks the system to recreate the service after a kill and call this again, with a
        // null intent.
        return START_STICKY;
    }
}
