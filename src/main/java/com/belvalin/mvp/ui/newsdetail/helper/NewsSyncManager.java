/*
 * Read records are written to two local stores, one for articles and one for push articles,
 * through save calls. A schedule call posts a 10-second delayed task on the main looper. That task
 * loads every stored record and sends at most the first ten to the server. Each server reply
 * decides whether the matching local row is deleted, so records that are not confirmed stay and
 * are retried by a later schedule call.
 */
package com.belvalin.mvp.ui.newsdetail.helper;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.data.dao.ReadedNewsStore;
import com.belvalin.data.dao.ReadedPushNewsStore;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.api.PushApi;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task.DatabaseProxy;

import java.util.List;

/**
 * 保存阅读记录，延迟后重新上报（每次最多 10 条），并按上报结果移除本地记录
 */

public final class NewsSyncManager {

    /**
     * One store for read article records, keyed by "nid", and one for push records, keyed by
     * "news_id".
     */
    private static DatabaseProxy newsItemDb = DatabaseProxy.create(ReadedNewsStore.class);
    private static DatabaseProxy pushNewsDb = DatabaseProxy.create(ReadedPushNewsStore.class);

    private static ArticleLoader newsApi = ApiFactory.createArticleLoader();
    private static PushApi pushApi = ApiFactory.createPushApi();

    /**
     * Created eagerly, so every caller shares the same handler and stores.
     */
    private static NewsSyncManager instance = new NewsSyncManager();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private NewsSyncManager() {

    }

    public static NewsSyncManager getInstance() {
        return instance;
    }

    public void saveNews(NewsItem newsItem) {
        newsItemDb.save(newsItem);
    }

    public void savePushNews(PushNewsItem newsItem) {
        pushNewsDb.save(newsItem);
    }

    public void scheduleNewsUpload() {
        // Each call posts its own task; two calls in a row run two uploads about ten seconds
        // later.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadStoredNews();
            }
        }, 10*1000);

    }

    public void schedulePushUpload() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadStoredPushNews();
            }
        }, 10*1000);

    }

    private void uploadStoredNews() {
        newsItemDb.getAll(new ResultCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> list) {

                // Caps one run at ten records; with 25 stored, ten are sent and the other fifteen
                // wait for a later run.
                int count = Math.min(list.size(), 10);
                for(int i=0; i<count; i++) {
                    uploadNews(list.get(i));
                }
            }
        });
    }

    private void uploadStoredPushNews() {
        pushNewsDb.getAll(new ResultCallback<List<PushNewsItem>>() {
            @Override
            public void onResult(List<PushNewsItem> list) {

                int count = Math.min(list.size(), 10);
                for(int i=0; i<count; i++) {
                    uploadPushNews(list.get(i));
                }
            }
        });
    }

    private void uploadNews(final NewsItem newsItem) {
        newsApi.loadDetailAsync(newsItem, new EventHandler<NewsItem>() {
            @Override
            public void handle(ApiError error, NewsItem news) {
                // A failed request gives null news, so the row is kept. The row is deleted by the
                // stored item's id, not the returned item's.
                if(news != null && shouldUploadNews(news)) {
                    newsItemDb.delete("nid=?", new String[]{newsItem.id});
                }
            }
        });
    }

    private void uploadPushNews(final PushNewsItem newsItem) {
        pushApi.reportPushArticle(newsItem, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError error, Boolean result) {
                // A null result keeps the row; otherwise canPush decides.
                if(result != null && canPush(result)) {
                    pushNewsDb.delete("news_id=?", new String[]{newsItem.newsId});
                }
            }
        });
    }

    // 返回 true 时移除本地记录
    private static boolean canPush(Boolean result) {
        // true always deletes; false deletes only while the push manager reports online.
        return (isNonNullTrue(result) || (isFalseOrNull(result) && BelvaLinApp.getInstance().getPushManager().isOnline()));
    }

    // 返回 true 时移除本地记录
    private static boolean shouldUploadNews(NewsItem newsItem) {
        // A detail with a non-empty JSON body always deletes the row; an empty one deletes only
        // while the push manager is online.
        return (!newsItem.isJsonEmpty()
                || (newsItem.isJsonEmpty() && BelvaLinApp.getInstance().getPushManager().isOnline()));
    }

    private static boolean isFalseOrNull(Boolean result) {
        return result == null || !result;
    }

    private static boolean isNonNullTrue(Boolean result) {
        return result != null && result;
    }
}
