/*
 * Pulls push content from the server and routes it. The response holds three arrays: efficient
 * pushes are dispatched at once, latency pushes are saved to a local store, and comments are shown
 * through the dispatcher. syncOfflinePushNews later drains saved pushes one at a time. An
 * hourly-throttled update check runs beside each fetch. init schedules one delayed fetch, and
 * onForeground fetches directly.
 */
package com.belvalin.mvp.ui.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.main.newslist.utils.time.BaseTimeFormatter;
import com.belvalin.mvp.ui.push.presenter.PushNewsPresenter;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.AutoUpdateApi;
import com.belvalin.api.PushApi;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.CommentParser;
import com.belvalin.parse.news.PushParser;
import com.belvalin.push.common.dispatch.PushDispatcher;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.AppUpdateManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.simple.database.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {

    /**
     * Lazily built on first use and shared by every static method.
     */
    private static AutoUpdateApi infoRequest;
    private static PushApi requestApi;
    private static PushParser newsParser;
    private static CommentParser commentParser;
    private static PushNewsPresenter pushStore;

    /**
     * 1 fetches push config on every foreground; 0 fetches only where advertising ids are
     * unsupported; other values skip it.
     */
    private static int pushMode = 0;

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void init() {
        // The first call with need_pull unset only sets it and returns; later calls proceed while
        // the flag stays set.
        if (!PushPreferences.getInstance().isNeedPull()) {
            PushPreferences.getInstance().markNeedPull();
            return;
        }

        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        // Nothing is fetched until a language is chosen, and only registered installs schedule the
        // refresh.
        if (TextUtils.isEmpty(languageId)) return;

        ApiEndpoints.init(BelvaLinApp.getInstance());
        if (AppConfig.getInstance().isRegistered()) {
            scheduleRefresh();
        }
    }

    public static void onForeground() {
        if (!QuickReadManager.isEnabled()) return;

        BelvaLinApp belvaLinApp = BelvaLinApp.getInstance();
        ApiEndpoints.init(belvaLinApp);
        checkUpdate();
        if (pushMode == 1 || (pushMode == 0 && !DeviceUtils.isAdvertisingIdSupported(belvaLinApp))) {
            fetchPushConfig();
        }
    }

    /**
     * Turns a pulled push into a stored news row of type 19 on channel "pullpush", copying push
     * id, image, preview and title into its JSON for syncOfflinePushNews to rebuild. The timestamp
     * is one above the store's top item: top 1000 gives 1001, and an empty store gives 1. Every
     * item in a batch gets the same value.
     */
    private static void fillPushItem(PushNewsItem item, long topTimestamp) {
        item.news.type = 19;
        item.news.channel = "pullpush";
        item.news.timestamp = topTimestamp + 1;
        try {
            item.news.json.put("push_id", item.pushId);
            item.news.json.put("img_url", item.imageUrl);
            item.news.json.put("preview", item.preview);
            item.news.json.put("title", item.title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call delivers one stored push: it is rebuilt into a single-entry PushNewsItem,
     * dispatched, then deleted. Rows older than 168 hours are deleted instead and the method calls
     * itself, so stale rows are skipped until a fresh one turns up or the store returns nothing.
     */
    public static void syncOfflinePushNews() {
        if(pushStore == null) {
            pushStore = new PushNewsPresenter();
        }
        pushStore.loadLatest(new ResultCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem item) {
                if(item == null || item.json == null) return;

                String pushId = item.json.optString("push_id");
                long id = 0;
                if(!TextUtils.isEmpty(pushId)) {
                    id = Long.parseLong(pushId);
                }

                // push_id is read as seconds and multiplied by 1000 for milliseconds; an empty id
                // counts as 0.
                long hours = BaseTimeFormatter.hoursBetween(System.currentTimeMillis(),id * 1000L);
                if(hours > 24 * 7) {
                    pushStore.deleteById(item.id);
                    syncOfflinePushNews();
                } else {
                    List<PushNewsItem> newsList = new ArrayList<>();
                    List<NewsItem> tempList = new ArrayList<>();
                    tempList.add(item);
                    PushNewsItem pushNewsItem = PushNewsItem.create();
                    pushNewsItem.news = item;
                    pushNewsItem.newsList = tempList;
                    pushNewsItem.preview = item.json.optBoolean("preview");
                    pushNewsItem.imageUrl = item.json.optString("img_url");
                    pushNewsItem.title = item.json.optString("title");
                    pushNewsItem.pushId = item.json.optString("push_id");

                    newsList.add(pushNewsItem);
                    PushDispatcher.getInstance().pullNews(newsList);

                    pushStore.deleteById(item.id);
                }
            }
        });
    }

    private static void handleEfficient(JSONArray jsonArray) {
        if (newsParser == null) {
            newsParser = new PushParser();
        }
        List<PushNewsItem> efficient = newsParser.parsePushArray(jsonArray);
        if (efficient == null || efficient.size() == 0) return;

        // The first item's push id is recorded as the last pull id before all items are
        // dispatched.
        PushPreferences.getInstance().setPullPushId(efficient.get(0).pushId);
        PushDispatcher.getInstance().pullNews(efficient);
    }

    /**
     * Records the first id as the offline pull id, then stamps every item that has news and saves
     * them in one batch; items without news are dropped.
     */
    private static void handleLatency(final List<PushNewsItem> items) {
        PushPreferences.getInstance().setOfflinePullPushId(items.get(0).pushId);

        if(pushStore == null) {
            pushStore = new PushNewsPresenter();
        }
        pushStore.loadTopItem(new ResultCallback<NewsItem>() {
            @Override
            public void onResult(NewsItem top) {
                long topTimestamp = top == null ? 0 : top.timestamp;
                List<NewsItem> list = new ArrayList<>();
                for(PushNewsItem item: items) {
                    if(item.news != null) {
                        fillPushItem(item, topTimestamp);
                        list.add(item.news);
                    }
                }
                pushStore.saveAll(list);
            }
        });

    }

    private static void handleLatency(JSONArray jsonArray) {
        if (newsParser == null) {
            newsParser = new PushParser();
        }

        List<PushNewsItem> oldList = newsParser.parsePushArray(jsonArray);
        if (oldList == null || oldList.size() == 0) return;
        handleLatency(oldList);
    }

    private static void handleComment(JSONArray jsonArray) {
        if (commentParser == null) {
            commentParser = new CommentParser();
        }
        List comments = commentParser.parseComments(jsonArray);
        if (comments == null || comments.size() == 0) return;

        final PushDispatcher dispatcher = PushDispatcher.getInstance();
        dispatcher.showCommentPush(comments);
    }

    /**
     * One-shot: 10 s later push config is fetched and the update check runs; nothing repeats it.
     */
    private static void scheduleRefresh() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fetchPushConfig();
                checkUpdate();
            }
        };
        handler.postDelayed(runnable, 10000);
    }

    private static void fetchPushConfig() {
        if (requestApi == null) {
            requestApi = ApiFactory.createPushApi();
        }


        requestApi.fetchEfficientPush(new EventHandler<JSONObject>() {
            @Override
            public void handle(ApiError error, JSONObject data) {

                // A failed request delivers an error and no data, so there is nothing to read.
                if (error != null || data == null) return;
                // Each array is handled on its own when present and non-empty, so a pull-received
                // event can be logged up to twice per response.
                JSONArray jsonArray = data.optJSONArray("efficient");
                if (jsonArray != null && jsonArray.length() != 0) {
                    handleEfficient(jsonArray);
                    AnalyticsEvents.logPullReceived();
                }

                jsonArray = data.optJSONArray("latency");
                if (jsonArray != null && jsonArray.length() != 0) {
                    handleLatency(jsonArray);
                    AnalyticsEvents.logPullReceived();
                }

                jsonArray = data.optJSONArray("comment");
                if (jsonArray != null && jsonArray.length() != 0) {
                    handleComment(jsonArray);
                }
            }
        }, null);
    }

    private static void checkUpdate() {
        long lastTime = PushPreferences.getInstance().getUpdateTime();
        // The time is stored before the request, so a failed request also waits the full hour.
        if (System.currentTimeMillis() - lastTime < 60 * 60 * 1000) return;
        PushPreferences.getInstance().updateTime();

        if (infoRequest == null) {
            infoRequest = ApiFactory.createError();
        }

        infoRequest.fetchUpdate(new EventHandler<AppInfo>() {
            @Override
            public void handle(ApiError error, AppInfo info) {
                // Only a non-null info is used; the error is not inspected.
                if (info == null) return;
                if (UpdatePresenter.isNewVersion(BelvaLinApp.getInstance(), info)) {
                    AppUpdateManager updateManager = AppUpdateManager.getInstance();
                    boolean start = updateManager.startUpdate(info);
                    // If the updater does not start, the update is offered through the dispatcher
                    // instead.
                    if (!start) {
                        PushDispatcher dispatcher = PushDispatcher.getInstance();
                        dispatcher.showAppUpdate(info);
                    }
                }
            }
        });
    }
}
