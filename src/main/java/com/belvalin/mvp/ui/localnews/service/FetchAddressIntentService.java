/*
 * Declares an IntentService that passes a null worker-thread name to its superclass.
 */
package com.belvalin.mvp.ui.localnews.service;

import android.app.IntentService;
import android.content.Intent;

public class FetchAddressIntentService extends IntentService{

    public FetchAddressIntentService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
