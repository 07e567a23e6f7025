/*
 * Shares news items, images and downloaded videos to a chosen app by building ACTION_SEND intents
 * and pinning them to that app's package, or opens the market page when the app is not enabled.
 * Every direct share goes through launchShare, which starts the intent and then records analytics
 * and campaign counts. Video items are first downloaded by a VideoDownloadTask behind a progress
 * dialog; videoTask holds the latest task, and cancelVideoTask stops it before a new one starts or
 * when the dialog closes. showCustomShareDialog instead hands a text intent to ShareDialog.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.dialog.share2.ShareDialog;
import com.belvalin.event.campaign.CampaignTracker;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LogApi;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.market.MarketLauncher;
import com.dalriro.download.VideoDownloadTask;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class SharePresenter extends BasePresenter {

    private static LogApi logApi = ApiFactory.getLogApi();
    /**
     * Only the most recent download is kept; starting a new one cancels the previous task first.
     */
    private VideoDownloadTask videoTask;


    private Intent buildFileIntent(File file, String shareText) {
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_SEND);

        // The text is attached whichever type is chosen, so the receiving app gets it alongside
        // the image.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.putExtra("sms_body", shareText);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private Intent buildTextIntent(String shareTitle, String shareText, Uri uri) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra("sms_body", shareText);
        // A non-null uri turns the text share into an image share while keeping the text extras.
        if (uri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
        }
        return sendIntent;
    }

    private NewsReadRecord buildReadRecord(NewsItem item) {
        NewsReadRecord dataRecord = new NewsReadRecord();
        dataRecord.newsId = item.id;
        dataRecord.template = item.template;
        // Same rule as the like record: only type 6 items get the current time in milliseconds.
        if (item.getType() == 6) {
            dataRecord.timestamp = new Timestamp(System.currentTimeMillis()).getTime();
        }
        return dataRecord;
    }


    /**
     * get share title by distinct different type of newsItem
     *
     * @param context Activity Context
     * @param item    NewsItem
     * @return differs between different types of NewsItem
     */
    private static String getShareTitle(Context context, NewsItem item) {
        // A topic item gets a fixed resource title, but only when a context is available;
        // otherwise its own title is used.
        if (item == null) {
            return "";
        } else if (item.isTopic() && (context != null)) {
            return context.getResources().getString(R.string.gw);
        } else {
            return item.title;
        }
    }

    private void cancelVideoTask() {
        // cancel(true) also interrupts the worker thread; a finished task is left alone.
        if (videoTask != null && videoTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoTask.cancel(true);
        }
    }


    private void shareToPlatform(NewsItem item, String platformPkg) {
        // If the target app is missing or disabled the user is sent to its market page and nothing
        // is shared.
        if (!DeviceUtils.isAppEnabled(getContext(), platformPkg)) {
            MarketLauncher.openMarket(getContext(), platformPkg);
        } else {
            // Items of type 9 are shared as a downloaded video file; all others as text.
            if (item.type == 9) {// download video file to local cache

                downloadAndShareVideo(item, platformPkg);
            } else {
                shareTo(getShareTitle(getContext(), item), prepareShareText(item), platformPkg);
            }
        }

    }

    private void shareImage(File image, String shareText, String platformPkg) {
        if (!DeviceUtils.isAppEnabled(getContext(), platformPkg)) {
            MarketLauncher.openMarket(getContext(), platformPkg);
            return;
        }
        launchShare(platformPkg, buildFileIntent(image, shareText));
    }

    private void launchShare(String platformPkg, Intent shareIntent) {
        // Setting the package limits the intent to that app's activities.
        shareIntent.setPackage(platformPkg);
        try {
            getContext().startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            // A failed start only shows a toast; the tracking below still runs.
            ToastUtils.showShortToast(getContext(), "Can't find share component to share");
        }

        // Packages other than the two matched here leave platform null, and that null goes into
        // the event parameters.
        String platform = null;
        if (platformPkg.equalsIgnoreCase("com.twitter.android")) {
            platform = "twitter";
        } else if (platformPkg.equalsIgnoreCase("com.whatsapp")) {
            platform = "whatsapp";
        }

        // track
        flurryEvent(platform);

        // Track successful sharing
        CampaignTracker.getInstance().incrementPhil();

        // Report the share with the current language id
        EventTracker.trackShare(getContext(),
                LanguageManager.getInstance().getLanguageId(getContext()));
    }


    private void logBottomBarShare(NewsItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "bottomBar");
        params.put("platform", "system");
        FlurryAgent.logEvent("Share", params);
        // Besides the analytics event, a share event is queued through NewsPreloader.
        NewsPreloader.getInstance().addNow(
                AppEvents.share(item.id, "bottomBar", "system"));
    }


    private void downloadAndShareVideo(NewsItem item, final String platformPkg) {
        // Any earlier download is stopped so two tasks never compete for the field.
        cancelVideoTask();
        // The dialog uses the MainActivity instance as its window context, so that activity must
        // exist when a video is shared.
        final ProgressDialog progressDialog = new ProgressDialog(
                MainActivity.getInstance(), ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back cancels the task and also calls stopDownload while it has not finished;
                // returning false leaves the key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelVideoTask();
                    if (videoTask != null
                            && videoTask.getStatus() != AsyncTask.Status.FINISHED) {
                        videoTask.stopDownload();
                    }
                    dismissDialog(progressDialog);
                }
                return false;
            }
        });
        // Any dismissal cancels the task, covering ways of closing that bypass the key listener.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelVideoTask();
            }
        });
        progressDialog.show();

        videoTask = new VideoDownloadTask(item.subType) {
            @Override
            protected void onPostExecute(File folder) {
                // The share goes ahead only when the downloaded file exists and the task was not
                // cancelled; only then is the dialog closed here.
                if (folder != null && folder.exists() && !isCancelled()) {
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("video/*");
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(folder));
                    launchShare(platformPkg, it);
                    dismissDialog(progressDialog);
                }
            }
        };
        // The thread pool executor lets the download run without queuing behind other AsyncTasks
        // on the serial executor.
        videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * @return whether google play is installed or not
     */
    public static boolean isGpInstalled() {
        return DeviceUtils.isAppEnabled(BelvaLinApp.getInstance(), "com.android.vending");
    }

    public void dismissDialog(ProgressDialog progressDialog) {
        // Dismissing a dialog that is not showing is skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void flurryEvent(String platform) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "articleEnd");
        // Shares from launchShare are always logged with type articleEnd, whatever screen started
        // them.
        params.put("platform", platform);
        FlurryAgent.logEvent("Share", params);
    }


    public String prepareShareText(NewsItem item) {
        String shareText;
        // With a subtitle, the text is the title (or the content when the title is empty) followed
        // by the subtitle: title A and subtitle B give "A, url: B". Without one, the source name
        // is used and a resource string with the app link is appended.
        if (!TextUtils.isEmpty(item.subtitle)) {
            shareText = getShareTitle(getContext(), item);
            if (TextUtils.isEmpty(shareText) &&
                    !TextUtils.isEmpty(item.getContent())) {
                shareText = item.getContent(); // 部分文章title为空
            }
            shareText = shareText + ", url: " + item.subtitle;
        } else {
            shareText = getShareTitle(getContext(), item) + ", url: " + item.sourceName;
            shareText = shareText + ", " + getString(R.string.gy) + "http://www.sharelink.example/app";
        }
        return shareText;
    }

    public void sendShareStatistics(NewsItem item) {
        // 分享 上报统计数据
        logApi.reportShare(buildReadRecord(item));
    }

    public void shareImageToWhatsapp(File image, String shareText) {
        shareImage(image, shareText, "com.whatsapp");
    }

    public void shareTo(String shareTitle, String shareText, String pakage) {
        // A null uri keeps this a plain text share.
        shareTo(shareTitle, shareText, pakage, null);
    }

    public void shareTo(String shareTitle, String shareText, String pakage, Uri uri) {
        launchShare(pakage, buildTextIntent(shareTitle, shareText, uri));
    }


    public void shareToTwitter(final NewsItem item) {
        shareToPlatform(item, "com.twitter.android");
    }

    public void shareToWhatsApp(final NewsItem item) {
        shareToPlatform(item, "com.whatsapp");
    }

    public void showCustomShareDialog(final NewsItem item) {
        Intent it = buildTextIntent(getShareTitle(getContext(), item), prepareShareText(item), null);

        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity,
        // which getContext() may be.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ShareDialog dialog = new ShareDialog(getContext());
        // The click listener only records tracking; launching the chosen target is left to
        // ShareDialog with the intent set below.
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Track successful sharing
                CampaignTracker.getInstance().incrementPhil();

                logBottomBarShare(item);

                // Report the share with the current language id
                EventTracker.trackShare(getContext(),
                        LanguageManager.getInstance().getLanguageId(getContext()));
            }
        });
        dialog.setShareIntent(it);
        dialog.show();
    }
}
