/*
 * Serves news lists from a local preload store first, falls back to the network, and refills the
 * store by preloading after a delivery. loadNews queries the store through a QueryTask, then
 * deliverNews returns cached items or calls requestNews, and either path then starts fetchNews.
 * Preload results go through cacheNews to a one-shot callback set by setCallback, or into the
 * store.
 */
package com.belvalin.mvp.ui.main.newslist.presenter2;

import com.belvalin.beans.NewsItem;
import com.belvalin.data.dao.PreloadNewsStore;
import com.belvalin.listener.ActionListener;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.network.ApiError;
import com.belvalin.api.ArticleLoader;
import com.belvalin.parse.news.NewsParser;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.task.DatabaseProxy;

import java.util.List;

/**
 * 处理存储到db的功能。
 */

public class CachingNewsListPresenter extends BaseNewsListPresenter {
    /**
     * Proxy to the PreloadNewsStore database; loadNews reads through it and cacheNews writes
     * through it.
     */
    private DatabaseProxy newsDao = DatabaseProxy.create(PreloadNewsStore.class);
    /**
     * True from the loadPreload call until its result arrives; reset also clears it.
     */
    private boolean loading;
    /**
     * One-shot listener: each delivery sets it back to null, so one setCallback yields at most one
     * result.
     */
    private ActionListener callback;

    public CachingNewsListPresenter(ArticleLoader repository) {
        super(repository);
    }

    /**
     * Preload results never reach a loadNews listener directly, only the pending callback or the
     * store.
     */
    private void fetchNews(final long time,final String apiCategory ){

        loading = true;
        repository.loadPreload(time, apiCategory, new ActionListener() {
            @Override
            public void handle(ApiError apiError, Object nObject) {
                handleResult(apiError, (List<NewsItem>) nObject);
            }

            public void handleResult(ApiError apiError, List<NewsItem> list) {
                loading = false;
                if (CollectionUtils.isNotEmpty(list)) {
                    // All items of one batch share a single timestamp, e.g. five items received
                    // together get the same lastSeen.
                    final long receiveTime = System.currentTimeMillis();
                    for (NewsItem newsItem : list) {
                        newsItem.channel = apiCategory;
                        newsItem.lastSeen = receiveTime;
                    }

                    // Empty or null results are not cached; a waiting callback still receives them
                    // below.
                    cacheNews( time, apiCategory,apiError,list);
                } else if (callback != null) {
                    callback.handle(apiError, list);
                    callback = null;
                }
            }
        });

    }

    /**
     * Does not cancel a preload already in flight; its non-empty result is saved unless a new
     * callback is set first.
     */
    public void reset() {
        callback = null;
        loading = false;
    }


    @Override
    public void loadNews(final long time, final String apiCategory,final ActionListener newsListener) {
        // The query runs in doInBackground and its result reaches deliverNews through
        // onPostExecute.
        new NewsPresenter2.QueryTask() {
            protected List<NewsItem> queryNews() {
                PreloadNewsStore db = (PreloadNewsStore) newsDao.getDatabase();
                List<NewsItem> result = db.queryByCategory(apiCategory, System.currentTimeMillis());
                if (CollectionUtils.isNotEmpty(result)) {
                    for (NewsItem item : result) {
                        // Each returned item's summary is overwritten with
                        // NewsParser.currentTime() and its id marked stored before delivery.
                        item.summary = NewsParser.currentTime();
                        db.markStored(item.id);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object nObject) {
                onItems((List<NewsItem>) nObject);
            }

            protected void onItems(List<NewsItem> result) {
                deliverNews(time, apiCategory,newsListener,result);
            }

            @Override
            protected Object doInBackground() {
                return queryNews();
            }
        }.execute();

        // Runs right after execute() returns, clearing any callback set before this loadNews call.
        reset();
    }

    /**
     * A null or empty cache result becomes a network request; a non-empty one goes to the listener
     * and starts a preload with the same time. With a null listener cached items are not delivered
     * and no preload starts.
     */
    protected void deliverNews(long time, final String apiCategory,final ActionListener listener,List<NewsItem> result){
        if (CollectionUtils.isNullOrEmpty(result)) {

            requestNews( time, apiCategory, listener);

            return;
        }

        if (listener != null) {
            listener.handle(null, result);
            fetchNews( time, apiCategory);
        }
    }

    /**
     * Called from fetchNews only with non-empty lists. E.g. a 10-item batch goes to a pending
     * callback, which is cleared, so the next preload's batch is saved unless setCallback is
     * called again.
     */
    protected void cacheNews(long time,final String apiCategory,ApiError apiError,List<NewsItem> list){
        // Hand the items to a waiting callback, otherwise store them for later.
        if (callback != null) {
            callback.handle(apiError, list);
            callback = null;
            // Preload for the next request
            fetchNews( time, apiCategory);
        } else {
            if (CollectionUtils.isNotEmpty(list)) {
                newsDao.saveAll(list);
            }
        }
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * After the listener, if any, gets the loader's result, the follow-up preload uses the current
     * time rather than the given time.
     */
    protected void requestNews(long time,final String apiCategory,final ActionListener listener){
        repository.loadMore(time, apiCategory, new ActionListener() {
            @Override
            public void handle(ApiError apiError, Object nObject) {
                handleResult(apiError, (List<NewsItem>) nObject);
            }
            public void handleResult(ApiError apiError, List<NewsItem> list) {
                if(listener!=null){
                    listener.handle(apiError, list);
                }
                // Preload for the next request
                fetchNews(System.currentTimeMillis(), apiCategory);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
