/*
 * Downloads an update APK over HttpURLConnection on a background thread into a freshly emptied
 * download directory, then hands the file path to onDownloadDone, which subclasses override. When
 * not silent, it shows a start toast and a progress notification keyed by the task's hashCode. On
 * completion it either starts installation or shows a failure toast. An empty string path is the
 * failure signal throughout.
 */
package com.belvalin.update;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvalin.beans.AppInfo;
import com.belvalin.lite.R;
import com.belvalin.push.common.PushUtils;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.Logger;
import com.belvalin.utils.crash.FileHelper;
import com.belvalin.utils.io.IoUtils;
import com.belvalin.utils.helper.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<AppInfo, Integer, String> {
   private Context context;
   /**
    * Set only in non-silent mode. Every use sits behind a !silent check, so these stay null in
    * silent mode.
    */
   private NotificationCompat.Builder notificationBuilder;
   private NotificationManager notificationManager;
   private boolean silent;

   public ApkDownloadTask(Context context, boolean isSilent) {
      this.context = context;
      silent = isSilent;
   }

   @Override
   protected void onPreExecute() {
      if (!silent) {
         notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         notificationBuilder = new NotificationCompat.Builder(context);
         notificationBuilder.setContentTitle(context.getString(R.string.update_notification_title))
               .setContentText(context.getString(R.string.apk_downloading))
               .setWhen(System.currentTimeMillis()).setSmallIcon(PushUtils.getNotificationIcon());

         this.updateProgress(1);
         Toast.makeText(context, context.getString(R.string.apk_download_start), Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * Deletes the whole download directory first, so only the newest APK is kept. Example:
    * versionName 2.3.1 with versionCode 45 gives belvalin_2.3.1_45.apk.
    */
   private File createApkFile(AppInfo appInfo) {
      File apkDir = FileHelper.getDownloadDir(context);
      Logger.logError("", "### 清空 旧 apk ");
      if (apkDir.exists()) {
         FileHelper.deleteRecursive(apkDir);
      }
      if (!apkDir.exists()) {
         apkDir.mkdirs();
      }
      return new File(apkDir, "belvalin_" + appInfo.versionName + "_" + appInfo.versionCode + ".apk");
   }

   @Override
   protected String doInBackground(AppInfo... params) {
      return doDownload(params);
   }

   protected String doDownload(AppInfo... params) {
      InputStream is = null;
      FileOutputStream fos = null;
      AppInfo appInfo = params[0];
      try {
         URL url = new URL(appInfo.downloadUrl);

         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setConnectTimeout(15000);
         conn.setReadTimeout(45000);
         conn.connect();

         // Any status other than 200 falls through to the empty-string return, the same result as
         // an IOException.
         if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            int fileLength = conn.getContentLength();
            // A positive Content-Length replaces the expected size, so percentages use the real
            // body length. When the server sends none, the apkSize from the update info is used.
            if (fileLength > 0 && appInfo.apkSize != fileLength) {
               appInfo.apkSize = fileLength;
            }
            File apkFile = createApkFile(appInfo);

            fos = new FileOutputStream(apkFile);
            is = conn.getInputStream();

            byte[] buffer = new byte[2048];
            int length = 0;
            long total = 0;
            int preProgress = 0;
            while ((length = is.read(buffer)) != -1) {
               fos.write(buffer, 0, length);

               total += length;

               // Example: with an apkSize of 8,000,000, after 2,048,000 bytes have been read the
               // progress is 25.
               int progress = (int) (total * 1.0f / appInfo.apkSize * 100);
               Logger.logError("", "### download progress: " + progress);
               if (!silent) {
                  // Notifies on every chunk while still below 1%, then whenever the whole-number
                  // percentage rises by at least one, so 2 KB reads do not post a notification per
                  // chunk.
                  if (preProgress == 0 || (progress - preProgress) >= 1) {
                     updateProgress(progress);
                  }
               }
               preProgress = progress;
            }
            return apkFile.getAbsolutePath();
         }
      } catch (IOException ex) {
         ex.printStackTrace();
         Log.e("", "Update error!");
      } finally {
         IoUtils.closeQuietly(fos);
         IoUtils.closeQuietly(is);
      }
      return "";
   }

   @Override
   protected void onPostExecute(String path) {
      onDownloadDone(path);
   }

   /**
    * Silent mode does nothing here; the overriding UpdatePresenter handles that outcome. A failed
    * visible download also clears AppUpdateManager's silent-download flag.
    */
   protected void onDownloadDone(String path) {
      if (!silent) {
         if (!TextUtils.isEmpty(path)) {
            resetNotification();
            AppUpdateManager.getInstance().installApk(path);
         } else {
            AppUpdateManager.getInstance().setSilentDownload(false);
            ToastUtils.showShortToast(context, R.string.apk_download_failed);
         }
      }
   }

   private void resetNotification() {
      notificationBuilder.setContentText(context.getString(R.string.apk_download_complete))
            .setProgress(0, 0, false);
      // Uses the same hashCode id as updateProgress, so the progress notification is removed.
      notificationManager.cancel(hashCode());
   }

   private void updateProgress(int progress) {
      Logger.logError("", "### 下载apk的进度 : " + progress);
      notificationBuilder.setProgress(100, progress, false);
      notificationBuilder.setWhen(System.currentTimeMillis());
      notificationManager.notify(hashCode(), notificationBuilder.build());

      if (progress >= 100) {
         DeviceUtils.collapseStatusBar(context);
      }
   }
}
