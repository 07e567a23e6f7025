/*
 * Turns a "com.download.apk" broadcast carrying an AppInfo into an update download through
 * UpdatePresenter. When the broadcast came from a push, it also reports the download to analytics
 * and to the push click handler. Broadcasts without the app_info extra, or with any other action,
 * are ignored.
 */
package com.belvalin.receiver.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.AppInfo;
import com.belvalin.push.common.PushClickHandler;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.AppUpdateManager;

public class DownloadApkReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      AppInfo appInfo = intent.getParcelableExtra("app_info");
      String action = intent.getAction();
      if (appInfo != null && !TextUtils.isEmpty(action) && action.equals("com.download.apk")) {
         boolean silent = intent.getBooleanExtra("silent_download", false);
         startDownload(appInfo, silent, context);
         trackPushDownload(context, appInfo, intent);
      }
   }

   /**
    * Only intents with a non-empty push_id are reported: as an update confirmed from source
    * "push", and as a "download" click on that push.
    */
   private void trackPushDownload(Context context, AppInfo appInfo, Intent intent) {
      String pushId = intent.getStringExtra("push_id");
      if (!TextUtils.isEmpty(pushId)) {
         AnalyticsEvents.logUpdateConfirm(appInfo.versionName, "push");
         PushClickHandler.handlePushIntent(context, pushId, "download");
      }
   }

   private void startDownload(AppInfo appInfo, boolean silent, Context context) {

      UpdatePresenter updatePresenter;
      if (silent) {
         // A silent request is dropped while AppUpdateManager already reports a silent download,
         // so a repeated broadcast does not start a second one.
         if (!AppUpdateManager.getInstance().isSilentDownload()) {
            updatePresenter = new UpdatePresenter(true);
         } else {
            return;
         }
      } else {
         updatePresenter = new UpdatePresenter();
      }
      // No view is attached, and updateApplication uses only the context. The presenter's silent
      // flag is static, so the constructor chosen above affects every UpdatePresenter.
      updatePresenter.attach(context, null);
      updatePresenter.updateApplication(appInfo);
   }
}
