/*
 * Checks for a newer app version and drives its download, either in-app through ApkDownloadTask or
 * by opening the market. Download state is static and shared by every instance. isDownloading
 * blocks parallel downloads, silentMode is overwritten by each constructor, and retryCount counts
 * retries of a failed silent download. A silent failure is retried after 10 seconds through a
 * main-thread handler. A success stores the APK path and version code in AppUpdateManager.
 */
package com.belvalin.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.AppInfo;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.AutoUpdateApi;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;
import com.belvalin.utils.market.MarketLauncher;

public class UpdatePresenter extends BasePresenter {
   /**
    * Shared by all instances; checkHasNewAppVersion queries this AutoUpdateApi from
    * ApiFactory.createError().
    */
   static AutoUpdateApi versionChecker = ApiFactory.createError();
   private static boolean isDownloading = false;
   static boolean silentMode = false;
   static int retryCount = 0;
   public static final int RETTY_CODE = 0;
   public static final int UPTIME_MILLIS = 10000;
   /**
    * Replays a scheduled retry: reads the AppInfo from the message bundle, counts the retry, and
    * calls downloadApk again, which still respects isDownloading.
    */
   private Handler retryHandler = new Handler(Looper.getMainLooper()) {

      @Override
      public void handleMessage(Message msg) {
         if (msg != null && msg.what == RETTY_CODE) {
            if (msg.getData() != null) {
               AppInfo info = (AppInfo) msg.getData().getParcelable("app_info");
               if (info != null) {
                  retryCount += 1;
                  Logger.logInfo("静默下载", "下载失败重试" + System.currentTimeMillis());
                  downloadApk(info);
               }
            }
         }
      }
   };


   public UpdatePresenter() {
      silentMode = false;
   }

   public UpdatePresenter(boolean isSilent) {
      silentMode = isSilent;
   }

   private void resetDownloadState() {
      retryCount = 0;
      isDownloading = false;
      AppUpdateManager.getInstance().setSilentDownload(false);
   }

   /**
    * Runs after ApkDownloadTask's own handling, so in visible mode installation has already been
    * requested before the path is saved. Failures are retried only in silent mode, since the
    * visible task already showed a toast.
    */
   private void onDownloadFinished(AppInfo appInfo, String apkPath) {
      isDownloading = false;
      if (TextUtils.isEmpty(apkPath)) {
         if (silentMode) {
            scheduleRetry(appInfo);
         }
      } else {
         Logger.logInfo("静默下载", "下载完成弹出框");
         AppUpdateManager.getInstance().saveApkPath(apkPath);
         AppUpdateManager.getInstance().saveDownloadedVersion(appInfo.versionCode);
         if (silentMode) {
            AppUpdateManager.getInstance().notifyUpdateAvailable(apkPath, appInfo);
         }
         resetDownloadState();
      }
   }

   private void scheduleRetry(AppInfo appInfo) {
      // Allows three retries after the first attempt. retryCount becomes 1, 2, then 3 across the
      // retries, and a failure seen at 3 resets the state, giving four attempts in total.
      if (retryCount < 3) {
         Message msg = new Message();
         msg.what = RETTY_CODE;
         Bundle bundle = new Bundle();
         bundle.putParcelable("app_info", appInfo);
         msg.setData(bundle);
         retryHandler.sendMessageDelayed(msg, UPTIME_MILLIS);
      } else {
         Logger.logInfo("静默下载", "下载失败超出重试次数还原");
         resetDownloadState();
      }
   }

   /**
    * Empty hook that receives "apk" or "googleplay" as the chosen update source.
    */
   protected void onUpdateSourceChosen(AppInfo appInfo, String source) {

   }

   public static boolean isNewVersion(Context context, AppInfo info) {
      String versionName = DeviceUtils.getVersionName(context);
      int versionCode = Integer.valueOf(DeviceUtils.getVersionCode(context));
      return compareVersionNames(info.versionName, versionName) > 0 || info.versionCode > versionCode;

   }

   /**
    * Compares dot-separated parts numerically, padding the shorter name with "0" and falling back
    * to string order for non-numeric parts. Examples: "1.10" vs "1.9" is positive, "1.2" vs
    * "1.2.0" is zero, and "1.2b" vs "1.2a" compares "2b" with "2a" as strings.
    */
   private static int compareVersionNames(String a, String b) {
      String[] pa = a.split("\\.");
      String[] pb = b.split("\\.");
      for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
         String x = i < pa.length ? pa[i] : "0";
         String y = i < pb.length ? pb[i] : "0";
         int c;
         try {
            c = Long.compare(Long.parseLong(x), Long.parseLong(y));
         } catch (NumberFormatException e) {
            c = x.compareTo(y);
         }
         if (c != 0) {
            return c;
         }
      }
      return 0;
   }

   protected boolean canUpdateInApp(AppInfo appInfo) {
      return AppUpdateManager.getInstance().canDownloadUpdate(appInfo);
   }

   protected void downloadApk(final AppInfo appInfo) {
      if (!isDownloading) {
         Logger.logInfo("静默下载", "开始下载");
         // The anonymous subclass lets the presenter see the result after the task's own install
         // or toast handling. The thread-pool executor lets it run alongside other AsyncTasks.
         new ApkDownloadTask(getContext(), silentMode) {
            @Override
            protected void onDownloadDone(String apkPath) {
               super.onDownloadDone(apkPath);
               onDownloadFinished(appInfo, apkPath);
            }
         }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AppInfo[] {appInfo});
         AppUpdateManager.getInstance().setSilentDownload(silentMode);
         isDownloading = true;
      }
   }

   /**
    * Skipped unless registered and no new app install is reported. The response is used only while
    * a view is attached, and that view must implement UpdateView.
    */
   public void checkHasNewAppVersion() {
      if (!com.belvalin.config.AppConfig.getInstance().isRegistered()
          || com.belvalin.config.AppConfig.getInstance().isNewAppInstalled()) {
         return;
      }
      versionChecker.fetchUpdate(new EventHandler<AppInfo>() {

         @Override
         public void handle(ApiError error, AppInfo info) {
            if (info != null && getView() != null && isNewVersion(getContext(), info)) {
               AnalyticsEvents.logUpdateReceived(info.versionName, "popup");
               if (AppUpdateManager.getInstance().shouldDownloadSilently(info)) {
                  AppUpdateManager.getInstance().startSilentDownload(info);
               } else {
                  ((UpdateView) getView()).showUpdatePopup(info);
               }
            }
         }
      });
   }

   /**
    * update app
    */
   public void updateApplication(AppInfo info) {
      String source = "apk";
      if (canUpdateInApp(info)) {
         downloadApk(info);
      } else {
         source = "googleplay";
         MarketLauncher.openMarket(getContext(), info.marketUrl);
         DeviceUtils.collapseStatusBar(getContext());
      }
      onUpdateSourceChosen(info, source);
   }
}
