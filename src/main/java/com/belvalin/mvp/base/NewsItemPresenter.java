/*
 * Keeps the NewsIn24Store table. It replaces the table's contents wholesale while carrying the
 * selected and hasVideo flags over from rows already stored.
 */
package com.belvalin.mvp.base;

import com.belvalin.beans.NewsItem;
import com.belvalin.data.dao.NewsIn24Store;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task2.BaseTask;

import java.util.List;

public class NewsItemPresenter extends BaseDbPresenter {
    /**
     * The same store as database, cast to NewsIn24Store for its queryAll, deleteAll and saveAll.
     */
    private NewsIn24Store newsDao;

    public NewsItemPresenter() {
        database = DatabaseProxy.create(NewsIn24Store.class);
        newsDao = (NewsIn24Store) database.getDatabase();
    }

    /**
     * Every pair is compared with NewsItem.equals, and each equal fresh item gets selected and
     * hasVideo from the stale item. Null entries are skipped, and a null or empty list makes this
     * a no-op. The cost grows as stale size times fresh size.
     */
    public static void copyNewsState(List<NewsItem> stale, List<NewsItem> fresh) {
        if (CollectionUtils.isNullOrEmpty(stale) || CollectionUtils.isNullOrEmpty(fresh)) {
            return;
        }

        for (int i = stale.size() - 1; i >= 0; --i) {
            final NewsItem el = stale.get(i);
            for (int j = fresh.size() - 1; j >= 0; --j) {
                NewsItem item = fresh.get(j);
                if (null != el && null != item && item.equals(el)) {
                    item.selected = el.selected;
                    item.hasVideo = el.hasVideo;
                }
            }
        }
    }

    public void updateNews(NewsItem item) {
        database.saveWithKeys(item, "id=?", new String[]{item.id});
    }

    public void loadAll(final ResultCallback callback) {
        database.getAll(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleList((List) result);
            }

            public void handleList(List data) {
                if (null != callback) {
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * The order of steps is required. Stored rows are read before deleteAll so their flags can be
     * copied onto items, and items then replace the old rows.
     */
    public void replaceNews(final List<NewsItem> items) {
        new BaseTask<Void>() {
            @Override
            protected Void doInBackground() {
                copyNewsState(newsDao.queryAll(), items);
                newsDao.deleteAll();
                newsDao.saveAll(items);
                return null;
            }
        }.execute();
    }
}
