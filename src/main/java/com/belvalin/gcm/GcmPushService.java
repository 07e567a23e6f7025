/*
 * Receives GCM push messages and forwards each message bundle to the shared PushDispatcher.
 */
package com.belvalin.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.belvalin.push.common.dispatch.PushDispatcher;

public class GcmPushService extends GcmListenerService {

    PushDispatcher messageHandler;

    @Override
    public void onMessageReceived(String s, Bundle bundle) {
        super.onMessageReceived(s, bundle);

        // The dispatcher is fetched on the first message and reused for later ones.
        if (null == messageHandler) {
            messageHandler = PushDispatcher.getInstance();
        }
        messageHandler.dispatch(bundle);
    }

}
