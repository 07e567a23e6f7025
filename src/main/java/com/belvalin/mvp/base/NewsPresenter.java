/*
 * Handles saved news in the FavoritesTable store, mostly through one shared instance. Saves,
 * deletes and lookups by id go through the proxy. updateField writes single columns directly with
 * SQLiteDatabase, and loadFavorites reads its list in a background task.
 */
package com.belvalin.mvp.base;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.beans.NewsItem;
import com.belvalin.data.callback.NewsRecordView;
import com.belvalin.data.dao.FavoritesTable;
import com.simple.database.DatabaseHolder;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task2.BaseQueryTask;
import com.simple.database.task2.BaseTask;

import java.util.List;

public class NewsPresenter extends BaseDbPresenter {
    /**
     * Created eagerly when the class loads. The constructor is public, so further instances with
     * their own proxy can still be made.
     */
    private static NewsPresenter instance = new NewsPresenter();

    public NewsPresenter() {
        database = DatabaseProxy.create(FavoritesTable.class);
    }

    public static NewsPresenter getInstance() {
        return instance;
    }

    public void deleteNews(NewsItem item) {
        database.delete("id=?", new String[]{item.id});
    }

    /**
     * Writes the column only when the item's top flag is set; otherwise nothing happens. The
     * update goes straight to the writable SQLiteDatabase on the proxy's table name and matches
     * the row by id. The three overloads follow ContentValues.put's typed variants.
     */
    public void updateField(final NewsItem news, final String column, final int value) {
        if (news.top) {
            new BaseTask<Void>() {
                @Override
                protected Void doInBackground() {
                    SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put(column, value);
                    db.update(database.getDatabase().getTableName(), cv, "id=?", new String[]{news.id});
                    return null;
                }
            }.execute();
        }
    }

    public void updateField(final NewsItem news, final String column, final Boolean value) {
        if (news.top) {
            new BaseTask<Void>() {
                @Override
                protected Void doInBackground() {
                    SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put(column, value);
                    db.update(database.getDatabase().getTableName(), cv, "id=?", new String[]{news.id});
                    return null;
                }
            }.execute();
        }
    }

    public void updateField(final NewsItem news, final String column, final String value) {
        if (news.top) {
            new BaseTask<Void>() {
                @Override
                protected Void doInBackground() {
                    SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put(column, value);
                    db.update(database.getDatabase().getTableName(), cv, "id=?", new String[]{news.id});
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Reads listFavorites in doInBackground and hands the list to callback in onPostExecute; a
     * null callback drops the result.
     */
    public void loadFavorites(final ResultCallback callback) {
        new BaseQueryTask<List<NewsItem>>() {
            @Override
            protected List<NewsItem> doInBackground() {
                FavoritesTable newsDao = (FavoritesTable) database.getDatabase();
                return newsDao.listFavorites();
            }

            @Override
            protected void onPostExecute(List<NewsItem> news) {
                deliver(news);
            }

            protected void deliver(List<NewsItem> news) {
                if (null != callback) {
                    callback.onResult(news);
                }
            }
        }.execute();
    }

    public void deleteById(String id) {
        database.delete("id=?", new String[]{id});
    }

    public void queryById(String id, NewsRecordView view) {
        database.query("id=?", new String[]{id}, view);
    }

    /**
     * Reports true when any row has this id, and false for a null or empty result. callback must
     * be non-null.
     */
    public void checkExists(String email, String id, final ResultCallback callback) {
        database.query("id = ?", new String[]{id}, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleList((List) result);
            }

            public void handleList(List data) {
                callback.onResult(null != data && data.size() > 0);
            }
        });
    }

    /**
     * Saves the item keyed by its id.
     */
    public void saveNews(NewsItem news) {
        database.saveWithKey(news, news.id);
    }

    /**
     * Issues one delete per item, in list order, all inside a single task.
     */
    public void deleteItems(final List<NewsItem> items) {
        new BaseTask<Void>() {
            @Override
            protected Void doInBackground() {
                for (NewsItem item : items) {
                    database.getDatabase().delete("id=?", new String[]{item.id});
                }
                return null;
            }
        }.execute();
    }
}
