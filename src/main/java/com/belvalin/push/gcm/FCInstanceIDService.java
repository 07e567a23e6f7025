/*
 * Forwards each Firebase token refresh to GcmHelper, which fetches the new token and hands it on
 * for upload.
 */
package com.belvalin.push.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Listen onTokenRefresh for GCM
 */
public class FCInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        GcmHelper.refreshToken();
    }
}
