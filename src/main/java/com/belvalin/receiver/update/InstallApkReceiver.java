/*
 * Handles a "com.install.apk" broadcast by collapsing the status bar and installing the APK that
 * AppUpdateManager has already downloaded. When the broadcast is flagged as coming from quick
 * read, it first refreshes quick read and logs the confirmation.
 */
package com.belvalin.receiver.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.DeviceUtils;

public class InstallApkReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!TextUtils.isEmpty(action) && action.equals("com.install.apk")) {
         boolean fromQuickRead = intent.getBooleanExtra("from_quick_read", false);
         if (fromQuickRead) {
            QuickReadManager.getInstance().refresh("click_refresh");
            trackQuickReadInstall(intent);
         }
         DeviceUtils.collapseStatusBar(BelvaLinApp.getInstance());
         AppUpdateManager.getInstance().installDownloadedApk();
      }
   }

   private void trackQuickReadInstall(Intent intent) {
      // The app_info extra is optional here; without it the install still proceeds, and only the
      // "quickread" analytics event is skipped.
      AppInfo appInfo = (AppInfo) intent.getParcelableExtra("app_info");
      if (appInfo != null) {
         AnalyticsEvents.logUpdateConfirm(appInfo.versionName, "quickread");
      }
   }
}
