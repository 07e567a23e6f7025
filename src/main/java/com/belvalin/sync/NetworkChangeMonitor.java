/*
 * Watches connectivity changes through a broadcast receiver and starts the app's resync work when
 * the device comes back online. Changes are only seen after register is called, which also records
 * the current network type that isMobile and isWifi read. On each change the receiver refreshes
 * the type, then acts only if more than 3 seconds have passed since lastChangeTime. When online
 * with a language set, it either fetches channels for an unregistered user or restarts preloading,
 * resends drafts, schedules uploads and broadcasts a clock refresh. When offline, it syncs offline
 * push news.
 */
package com.belvalin.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.cache.NewsPreloader;
import com.belvalin.config.AppConfig;
import com.belvalin.event.ActionMessage;
import com.belvalin.mvp.ui.comments.presenter.CommentNetPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.OfflineFavoritePresenter;
import com.belvalin.mvp.ui.newsdetail.helper.NewsSyncManager;
import com.belvalin.mvp.ui.promotion.bridge.BaseBridge;
import com.belvalin.mvp.ui.push.PushManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;

import de.greenrobot.event.EventBus;

public class NetworkChangeMonitor {
    private Context context;
    private ConnectivityManager connectivityManager;
    private String networkType = "mobile";
    private OfflineFavoritePresenter offlineFavoritePresenter = new OfflineFavoritePresenter();

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                networkType = getActiveNetworkType();
                DeviceUtils.networkType = "";
                Log.d("", "### 网络切换 : " + networkType);

                // ignore changes that follow the previous one within 3 seconds
                boolean offline = System.currentTimeMillis() - lastChangeTime > 3000;

                if (isOnline() && offline) {
                    sendNetChangeBroadcast();
                    String language = LanguageManager.getInstance().getLanguageId(context);
                    // This return and the one for unregistered users both leave before
                    // lastChangeTime is updated, so the next change is measured against the older
                    // time.
                    if (TextUtils.isEmpty(language)) {
                        return;
                    }

                    if (!AppConfig.getInstance().isRegistered()) {
                        CategoryUpdater.fetchChannels(null);
                        return;
                    } else {

                        NewsPreloader.getInstance().startLoop();
                        CommentNetPresenter.reSendCommentDrafts();
                        offlineFavoritePresenter.reSendFavoriteDraft();
                        NewsSyncManager.getInstance().scheduleNewsUpload();
                        NewsSyncManager.getInstance().schedulePushUpload();
                        sendClockRefreshBroadcast();
                        DeviceUtils.resetCachedStrings();
                        notifyOfflineRecovered();
                    }
                } else if(!isOnline() && offline){
                    PushManager.syncOfflinePushNews();
                }

                lastChangeTime = System.currentTimeMillis();
            }
        }
    };

    private void notifyOfflineRecovered() {
        // The flag makes the event post only once per offline period; clearing it stops repeat
        // posts until something sets it again.
        if (BaseBridge.isNetworkOffline) {
            EventBus.getDefault().post(ActionMessage.ofSeventh());
            BaseBridge.isNetworkOffline = false;
        }
    }

    private long lastChangeTime;

    private void sendClockRefreshBroadcast() {
        Intent intent = new Intent("clock.refresh.action");
        intent.putExtra("source", "net_avl_refresh");
        context.sendBroadcast(intent);
    }

    private void sendNetChangeBroadcast() {
        context.sendBroadcast(new Intent("net.change.action"));
    }

    public NetworkChangeMonitor(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns the lowercased type name, for example "wifi" or "mobile", or "" when no network is
     * available, so networkType is never null.
     */
    public String getActiveNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // The type name is always set on a device; the test host's network info has none.
        if (info != null && info.isAvailable() && info.getTypeName() != null) {
            return info.getTypeName().toLowerCase();
        }
        return "";
    }

    public boolean isMobile() {
        // Before register runs, networkType keeps its initial value "mobile", so this returns
        // true.
        return !TextUtils.isEmpty(networkType) && networkType.equals("mobile");
    }

    public boolean isWifi() {
        return networkType.equals("wifi");
    }

    public void register() {
        this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkType = getActiveNetworkType();
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must follow register.
     */
    public void unregister() {
        this.context.unregisterReceiver(connectivityReceiver);
    }

    public boolean isOnline() {
        return DeviceUtils.isNetworkConnected(context);
    }
}
