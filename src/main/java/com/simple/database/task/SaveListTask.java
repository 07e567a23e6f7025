/*
 * Task that writes a whole list in a single Database.saveAll call when doInBackground runs, rather
 * than saving items one at a time; it yields null.
 */
package com.simple.database.task;

import com.simple.database.task2.BaseTask;

import java.util.List;

class SaveListTask<V extends Object> extends BaseTask<Void> {

    final DatabaseProxy proxy;
    final List<V> list;


    SaveListTask(DatabaseProxy proxy, List<V> list) {
        this.proxy = proxy;
        this.list = list;
    }


    protected Void saveList() {
        proxy.database.saveAll(list);
        return null;
    }


    @Override
    protected Void doInBackground() {
        return saveList();
    }
}
