/*
 * Task that fetches every entry through Database.queryAll and returns the list from
 * doInBackground; the constructor hands the ResultCallback to BaseQueryTask.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseQueryTask;
import com.simple.database.listener.ResultCallback;

import java.util.List;

class QueryTask extends BaseQueryTask {

    final DatabaseProxy proxy;


    QueryTask(DatabaseProxy proxy, ResultCallback callback) {
        super(callback);
        this.proxy = proxy;
    }


    protected List queryAll() {
        return proxy.database.queryAll();
    }


    @Override
    protected List doInBackground() {
        return queryAll();
    }
}
