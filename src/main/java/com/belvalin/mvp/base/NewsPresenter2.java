/*
 * Stores and loads news items in the local news table, and starts network loads and article
 * preloads for them. Database reads run in BaseQueryTask subclasses: doInBackground calls query(),
 * and onPostExecute passes the result to a callback. Writes run in BaseTask subclasses that return
 * nothing. A refresh goes either to a caching loader or to a delegating loader, both wrapping the
 * same ArticleLoader; remote config picks one after the category's last refresh time has been
 * read. Preloaded article details are written back to the table and, for top or hot items, also to
 * two other presenters' stores.
 */
package com.belvalin.mvp.base;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.data.callback.NewsRecordView;
import com.belvalin.data.dao.NewsTable;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.main.newslist.presenter2.CachingNewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter2.DelegatingNewsListPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter2.NewsListPresenterContract;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.dispatch.ImpressionDispatcher;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.DatabaseHolder;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task2.BaseQueryTask;
import com.simple.database.task2.BaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class NewsPresenter2 extends BaseDbPresenter {

    /**
     * Static, so every NewsPresenter2 instance writes hot preloaded items into the same
     * UserNewsPresenter.
     */
    private static UserNewsPresenter cache = new UserNewsPresenter();

    private NewsTable newsDao;
    /**
     * Passed to both list presenters below, so the channel path and the preload path both send
     * their requests through this one ArticleLoader.
     */
    private ArticleLoader newsLoader = ApiFactory.getArticleLoader();

    private NewsListPresenterContract channelLoader = new DelegatingNewsListPresenter(newsLoader);
    private CachingNewsListPresenter preloadLoader = new CachingNewsListPresenter(newsLoader);
    private CateRefreshPresenter refreshHelper = new CateRefreshPresenter();

    /**
     * Protected, so code outside the package that is not a subclass uses newInstance(). newsDao is
     * whatever database.getDatabase() returns, cast to NewsTable, so a proxy wrapping any other
     * type fails here at construction.
     */
    protected NewsPresenter2() {
        database = DatabaseProxy.create(NewsTable.class);
        newsDao = (NewsTable) database.getDatabase();
    }

    public static NewsPresenter2 newInstance() {
        return new NewsPresenter2();
    }

    public void delete(NewsItem news) {
        database.saveWithKeys(news, "id=?", new String[]{news.id});
    }

    /**
     * Queries the "special" category in the task's background step and passes the list to callback
     * in onPostExecute, even when the list is empty. A null callback just drops the result.
     */
    public void loadSpecial(final NewsRecordView callback) {
        new BaseQueryTask() {
            @Override
            protected Object doInBackground() {
                return query();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object object) {
                deliver((List<NewsItem>) object);
            }

            protected List<NewsItem> query() {
                return newsDao.loadCategory("special", "");
            }

            protected void deliver(List<NewsItem> items) {
                if (callback != null) {
                    callback.onResult(items);
                }
            }
        }.execute();
    }

    /**
     * Reports only the first row of queryLatest(). When the query gives an empty list the callback
     * is never invoked, so callers must not wait on it.
     */
    public void loadLatest(final ResultCallback callback) {
        new BaseQueryTask() {

            @Override
            protected Object doInBackground() {
                return query();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object object) {
                deliver((List<NewsItem>) object);
            }

            protected List<NewsItem> query() {
                return (List<NewsItem>) newsDao.queryLatest();
            }

            protected void deliver(List<NewsItem> items) {
                if (CollectionUtils.isNotEmpty(items) && callback != null) {
                    callback.onResult(items.get(0));
                }
            }
        }.execute();
    }

    /**
     * While preloadLoader is still busy, no new request is made and the listener is handed to
     * preloadLoader through setCallback. Otherwise the category's last refresh time is read first
     * and passed as ts to whichever loader DynamicConfig selects, so the listener can only fire
     * after that asynchronous lookup.
     */
    public void refresh(final String category, final ActionListener listener) {
        if (preloadLoader.isLoading()) {
            Log.e("", "### refresh but is still preload news , waiting ...");
            preloadLoader.setCallback(listener);
        } else {
            refreshHelper.loadLastRefresh(category, new ResultCallback<Long>() {
                @Override
                public void onResult(Long ts) {
                    if (DynamicConfig.getInstance().shouldPreload()) {
                        Log.e("", "### use preload strategy ==> ");
                        preloadLoader.loadNews(ts, category, listener);
                    } else {
                        channelLoader.loadNews(ts, category, listener);
                    }
                }
            });
        }
    }

    /**
     * Notifies ImpressionDispatcher of the category inside the background step, before the stored
     * page is read. The callback goes to the QueryTask constructor and is not invoked here.
     */
    public void loadChannel(final String cate, final ResultCallback callback) {
        new QueryTask(callback) {
            @SuppressWarnings("unchecked")
            protected List<NewsItem> query() {
                ImpressionDispatcher.getInstance().loadCategory(cate);
                return (List<NewsItem>) newsDao.loadNewsPage(cate);
            }

            @Override
            protected Object doInBackground() {
                return query();
            }
        }.execute();
    }

    public void loadNews(String category, String id, ActionListener listener) {
        newsLoader.loadPrevious(category, id, listener);
    }

    /**
     * Runs trimCache for the category in a background task and reports nothing back, so callers
     * cannot tell when it has finished.
     */
    public void updateOfflineFlag(final String category, final boolean hasOffline) {
        new BaseTask() {
            @Override
            protected Object doInBackground() {
                return perform();
            }

            protected Void perform() {
                newsDao.trimCache(category, hasOffline);
                return null;
            }
        }.execute();
    }

    public void loadOffline(Set<String> categoryNames, ResultCallback callback) {
        loadOfflineNews(categoryNames, callback);
    }

    /**
     * Sets the same loading flag on both loaders. refresh() checks preloadLoader.isLoading() to
     * decide whether to start a new load.
     */
    public void setPreloadEnabled(boolean enable) {
        preloadLoader.setLoading(enable);
        channelLoader.setLoading(enable);
    }

    public void saveNews(final NewsItem news) {
        new BaseTask() {
            @Override
            protected Object doInBackground() {
                return perform();
            }

            protected Void perform() {
                newsDao.markRead(news);
                return null;
            }
        }.execute();
    }

    public void loadArticle(String id, ActionListener listener) {
        newsLoader.loadTopic(id, listener);
    }

    /**
     * Asynchronous wrapper around insertNewsList, which itself runs on the calling thread.
     */
    public void saveNewsList(final List<NewsItem> news) {
        new BaseTask() {
            @Override
            protected Object doInBackground() {
                return perform();
            }

            protected Void perform() {
                insertNewsList(news);
                return null;
            }
        }.execute();
    }

    public void startPreload() {
        preloadLoader.reset();
    }

    /**
     * Preloads only items that pass isPreloadable and are not sponsored.
     */
    public void preloadIfNeeded(NewsItem news) {
        if (shouldPreload(news)) {
            preloadNews(news);
        }
    }

    /**
     * Saves every item, keyed by its id, inside one transaction. If any save throws,
     * setTransactionSuccessful is skipped and none of the batch is committed.
     * beginTransactionNonExclusive opens an immediate-mode transaction, while the fallback opens
     * an exclusive one. A null database returns with nothing written.
     */
    public void insertNewsList(List<NewsItem> newsModels) {
        SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            if (DatabaseHolder.getInstance().supportsNonExclusiveTransaction()) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }

            for (NewsItem news : newsModels) {
                newsDao.saveWithKeys(news, "id=?", new String[]{news.id});
            }
            db.setTransactionSuccessful();
        } finally {
            // Runs on every exit once the database is known to be non-null.
            db.endTransaction();
        }
    }

    /**
     * Same transaction handling as insertNewsList, but the whole list goes through a single
     * saveAll call instead of one save per id.
     */
    public void replaceNewsList(List<NewsItem> newsModels) {
        SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            if (DatabaseHolder.getInstance().supportsNonExclusiveTransaction()) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
            newsDao.saveAll(newsModels);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row whose is_offline_content column equals 1, on the calling thread.
     */
    public void clearOfflineContent() {
        database.delete("is_offline_content=?", new String[]{"1"});
    }

    // Unlike preloadIfNeeded, sponsored items are preloaded as well
    public void preloadIfPreloadable(NewsItem news) {
        if (isPreloadable(news)) {
            preloadNews(news);
        }
    }

    /**
     * Fetches the item's offline detail and, when the result is usable, merges the two objects
     * both ways before saving. The error argument is never checked; a null item or an empty id is
     * the only failure test.
     */
    private void preloadNews(final NewsItem news) {
        newsLoader.loadOfflineDetail(news, new EventHandler<NewsItem>() {
            @Override
            public void handle(ApiError error, NewsItem preloadItem) {
                if (preloadItem == null || TextUtils.isEmpty(preloadItem.id)) {
                    return;
                }
                // copyFrom runs first, so the assignments below override whatever it copied. news
                // receives the fetched json and ad objects, and the fetched item keeps the
                // original deepLink.
                preloadItem.copyFrom(news);
                news.json = preloadItem.json;
                news.ad = preloadItem.ad;
                preloadItem.deepLink = news.deepLink;
                // news.json now points to the same JSON object, so this flag is also visible
                // through the original item. A JSONException is only printed, and the item is
                // still saved.
                try {
                    preloadItem.json.put("news_preload", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Qualified because this code runs inside the anonymous EventHandler; save() comes
                // from the superclass chain.
                NewsPresenter2.this.save(preloadItem);
                saveToCache(preloadItem);
            }
        });
    }

    /**
     * An item flagged both top and hot goes to both stores. An item with neither flag is kept only
     * in this presenter's table.
     */
    private void saveToCache(NewsItem preloadItem) {
        if (preloadItem.top) {
            NewsPresenter.getInstance().save(preloadItem);
        }
        if (preloadItem.hot) {
            cache.save(preloadItem);
        }
    }

    private boolean shouldPreload(NewsItem news) {
        return isPreloadable(news) && !news.isSponsored();
    }

    /**
     * Excludes null items, types 2 and 35, and playable items. shouldPreload adds the sponsored
     * check on top of this.
     */
    private boolean isPreloadable(NewsItem news) {
        return news != null
                && news.type != 2
                && !news.isPlayable()
                && news.type != 35
                ;
    }

    /**
     * Loads offline items for the requested channel keys. Channels are walked in ChannelManager
     * order, so the results follow channel order, not the set's iteration order.
     */
    @SuppressWarnings("unchecked")
    private void loadOfflineNews(final Set<String> categoryNames, final ResultCallback callback) {
        new QueryTask() {
            @Override
            protected Object doInBackground() {
                return query();
            }

            @Override
            protected void onPostExecute(Object o) {
                deliver((List<NewsItem>) o);
            }

            protected List<NewsItem> query() {
                List<NewsItem> results = new ArrayList<>();

                List<ChannelItem> channels = ChannelManager.getInstance().getOtherChannels();

                int perCount = DynamicConfig.getInstance().getOfflinePerCount();
                int fetchCount = 0;

                // fetchCount counts matched keys, and the walk stops once it equals
                // categoryNames.size(). For example, keys {a, b} with channels [a, c, b, d] match
                // a and then b; fetchCount reaches 2 and the loop breaks before d. An empty set
                // breaks on the first channel and delivers an empty list.
                for (ChannelItem channel : channels) {
                    if (categoryNames.size() == fetchCount) {
                        break;
                    }
                    for (String categoryName : categoryNames) {
                        if (channel.key.equals(categoryName)) {
                            fetchCount++;
                            // The channel key is mapped to a category name before the query runs.
                            // perCount is passed as the count for each matched channel.
                            String cate = OfflineDownloadPresenter.getCategoryNameFromKeyword(categoryName);
                            List<NewsItem> newsItems = (List<NewsItem>) newsDao.loadOfflineLabel(cate, perCount);
                            results.addAll(newsItems);
                        }
                    }
                }
                return results;
            }

            protected void deliver(List<NewsItem> items) {
                if (callback != null) {
                    callback.onResult(items);
                }
            }
        }.execute();
    }

    /**
     * The no-argument form leaves result delivery to the subclass, as loadOfflineNews does in its
     * own onPostExecute. The other form passes the callback to BaseQueryTask.
     */
    public static abstract class QueryTask extends BaseQueryTask {

        public QueryTask(ResultCallback callback) {
            super(callback);
        }

        public QueryTask() {
        }
    }

}
