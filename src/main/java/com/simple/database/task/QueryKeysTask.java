/*
 * Task that runs a filtered, optionally ordered query on the proxy's database and returns the list
 * from doInBackground; the callback goes to BaseQueryTask through super.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseQueryTask;
import com.simple.database.listener.ResultCallback;

import java.util.List;

class QueryKeysTask extends BaseQueryTask {

    final DatabaseProxy proxy;
    final String key;
    final String[] keys;
    /**
     * Receives the orderKey argument of DatabaseProxy.queryWithOrder, and orderBy receives its
     * order argument; both are null when DatabaseProxy.query is used.
     */
    final String selection;
    final String orderBy;


    QueryKeysTask(DatabaseProxy proxy, ResultCallback callback, String key, String[] keys, String selection, String orderBy) {
        super(callback);

        this.proxy = proxy;
        this.key = key;
        this.keys = keys;
        this.selection = selection;
        this.orderBy = orderBy;
    }


    protected List queryWithOrder() {
        return proxy.database.query(key, keys, selection, orderBy);
    }


    @Override
    protected List doInBackground() {
        return queryWithOrder();
    }
}
