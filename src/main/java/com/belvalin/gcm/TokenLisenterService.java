/*
 * When the instance ID token is refreshed, starts RegisterService to fetch and upload a new token.
 */
package com.belvalin.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenLisenterService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegisterService.class);
        startService(intent);
    }
}
