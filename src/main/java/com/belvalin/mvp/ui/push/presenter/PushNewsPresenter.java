/*
 * Stores and reads news rows of category "pullpush" through the database proxy made in the
 * constructor. saveAll first counts the stored rows and trims the surplus, then saves through the
 * base class. The load methods return the first row of a one-row query through the caller's
 * callback.
 */
package com.belvalin.mvp.ui.push.presenter;

import com.belvalin.beans.NewsItem;
import com.belvalin.data.dao.NewsTable;
import com.belvalin.mvp.base.BaseDbPresenter;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task.DatabaseProxy;

import java.util.List;

public class PushNewsPresenter extends BaseDbPresenter {
    public PushNewsPresenter() {
        database = DatabaseProxy.create(NewsTable.class);
    }

    private void trimOldItems(int size) {
        // Fetches the first size rows of the category, with no order given, and deletes each one
        // by id.
        queryWithLimit("category=?", new String[]{"pullpush"}, null, "0," + size, new ResultCallback() {

            @Override
            public void onResult(Object data) {
                deleteItems((List)data);
            }

            public void deleteItems(List result) {
                for (NewsItem item : (List<NewsItem>)result) {
                    delete("id=?", new String[]{item.id});
                }
            }
        });
    }

    public void loadLatest(final ResultCallback callback) {
        database.queryWithOrder("category=?", new String[]{"pullpush"}, null, "0,1", new ResultCallback() {
            @Override
            public void onResult(Object data) {
                notifyFirst((List)data);
            }

            public void notifyFirst(List result) {
                // On a null or empty result the callback is never called, unlike loadTopItem,
                // which reports null.
                if (CollectionUtils.isNotEmpty(result)) {
                    callback.onResult(result.get(0));
                }
            }
        });
    }


    public void deleteById(String id) {
        delete("id=?", new String[]{id});
    }

    @Override
    public void saveAll(final List items) {

        count("category=?", new String[]{"pullpush"}, new ResultCallback() {
            public void onCount(Integer count) {
                // keep at most 10 pushed items after saving
                int exceed = count + items.size() - 10;
                if (exceed > 0) {
                    trimOldItems(exceed);
                }
                // Must go through super, because calling saveAll would recurse into this override;
                // it runs without waiting for any callback from trimOldItems.
                PushNewsPresenter.super.saveAll(items);
            }

            @Override
            public void onResult(Object data) {
                onCount((Integer) data);
            }
        });
    }

    public void loadTopItem(final ResultCallback callback) {
        // Sorting by g_index descending makes the single row the one with the highest g_index.
        queryWithLimit("category=?", new String[]{"pullpush"}, "g_index desc", "0,1",new ResultCallback() {
            @Override
            public void onResult(Object data) {
                notifyTopItem((List)data);
            }

            public void notifyTopItem(List result) {
                if (result != null && result.size() > 0) {
                    callback.onResult(result.get(0));
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

}
