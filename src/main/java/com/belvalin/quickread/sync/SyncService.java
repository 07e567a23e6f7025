/*
 * Returns a sync adapter binder only for the android.content.SyncAdapter bind action; any other
 * action gets null, and each such bind builds a new adapter.
 */
package com.belvalin.quickread.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        IBinder imb = null;
        if ("android.content.SyncAdapter".equals(intent.getAction())) {
            imb = new QuickReadSyncAdapter(getApplicationContext(), true).getSyncAdapterBinder();
        }
        return imb;
    }

}
