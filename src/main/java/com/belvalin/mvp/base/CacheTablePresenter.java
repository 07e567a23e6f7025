/*
 * Presenter bound to the MediaTable store. On top of the base presenter it adds bulk clear,
 * load-all and replace-all operations.
 */
package com.belvalin.mvp.base;

import com.belvalin.data.dao.MediaTable;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task2.BaseTask;

import java.util.List;

public class CacheTablePresenter extends BaseDbPresenter {
    public CacheTablePresenter() {
        database = DatabaseProxy.create(MediaTable.class);
    }

    public void clearTable() {
        database.delete(null, null);
    }

    /**
     * callback must be non-null. The raw result list is passed on unchanged.
     */
    public void loadAll(final ResultCallback callback) {
        database.getAll(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleList((List) result);
            }

            public void handleList(List data) {
                callback.onResult(data);
            }
        });
    }

    /**
     * The delete and the save run in that order inside one task, so the table is emptied before
     * the new items are written.
     */
    public void replaceAll(final List<?> items) {
        new BaseTask<Void>() {
            @Override
            protected Void doInBackground() {
                database.getDatabase().delete(null, null);
                database.getDatabase().saveAll(items);
                return null;
            }
        }.execute();
    }
}
