/*
 * Handles a broadcast carrying an AppInfo under "app_info" and passes it to a new UpdatePresenter
 * to update the application. A broadcast without that extra is ignored.
 */
package com.belvalin.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.beans.AppInfo;
import com.belvalin.update.UpdatePresenter;

public class ApkDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInfo appInfo = intent.getParcelableExtra("app_info");
        if (appInfo != null) {
            UpdatePresenter updatePresenter = new UpdatePresenter();
            // The presenter is attached with the receiver's context and no view.
            updatePresenter.attach(context, null);
            updatePresenter.updateApplication(appInfo);
        }
    }
}
