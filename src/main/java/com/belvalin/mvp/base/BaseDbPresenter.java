/*
 * Base for presenters that reach one table through a DatabaseProxy. Every method forwards to
 * database, which each subclass must assign in its constructor before any call.
 */
package com.belvalin.mvp.base;

import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;

import java.util.List;

public abstract class BaseDbPresenter<T> {
    protected DatabaseProxy database;

    public void save(T obj) {
        database.save(obj);
    }

    public void update(Object obj, String selKey, String[] selArgs) {
        database.saveWithKeys(obj, selKey, selArgs);
    }

    public void delete(String selection, String[] selectionArgs) {
        database.delete(selection, selectionArgs);
    }

    /**
     * order and limit are passed as strings. queryOrdered passes null for limit, and query passes
     * null for both.
     */
    public void queryWithLimit(String selection, String[] selectionArgs, String order, String limit, ResultCallback callback) {
        database.queryWithOrder(selection, selectionArgs, order, limit, callback);
    }

    public void queryOrdered(String selection, String[] selectionArgs, String order, ResultCallback callback) {
        database.queryWithOrder(selection, selectionArgs, order, null, callback);
    }

    public void query(String selection, String[] selectionArgs, ResultCallback callback) {
        database.queryWithOrder(selection, selectionArgs, null, null, callback);
    }

    public void saveAll(List<?> items) {
        database.saveAll(items);
    }

    public void clear() {
        database.clear();
    }

    /**
     * Reports the number of matching rows as an Integer instead of the rows themselves; for
     * example, three matches give 3. If the result list is null, or callback is null, nothing is
     * reported.
     */
    public void count(String selection, String[] selectionArgs, final ResultCallback callback) {
        database.query(selection, selectionArgs, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                countResult((List) result);
            }

            public void countResult(List data) {
                if (null != callback && null != data) {
                    callback.onResult(data.size());
                }
            }
        });
    }
}
