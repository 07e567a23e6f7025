/*
 * Wraps one Database instance and exposes each operation as a method that builds a task holding
 * this proxy plus the arguments, then starts it with execute(). Each task reads the database
 * through this proxy's field when its doInBackground runs, so every operation goes to the same
 * instance. Query methods pass their ResultCallback to the query task, while saves, deletes and
 * clear give nothing back to the caller.
 */
package com.simple.database.task;

import com.simple.database.dao.Database;
import com.simple.database.listener.ResultCallback;

import java.util.List;

/**
 * <p/>
 * 使用指定的数据库来操作数据
 * <p/>
 */
public class DatabaseProxy {

    /**
     * Assigned in create(); the tasks in this package read it directly rather than through
     * getDatabase().
     */
    protected Database database;


    /**
     * <p></p>
     *
     * @param databaseClass The class of {@link Database}
     *
     * @return The proxy, or null if the class can't be instantiated
     */
    public static DatabaseProxy create(Class databaseClass) {
        DatabaseProxy proxy = null;
        // Any failure is caught and leaves the result null, so callers must check it before use.
        // That includes a class that does not implement Database (cast error) or one without an
        // accessible no-argument constructor.
        try {
            Database database = (Database) databaseClass.newInstance();
            proxy = new DatabaseProxy();
            proxy.database = database;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxy;
    }


    public Database getDatabase() {
        return this.database;
    }


    public void getAll(ResultCallback callback) {
        QueryTask task = new QueryTask(this, callback);
        task.execute();
    }


    public void save(Object value) {
        SaveObjectTask task = new SaveObjectTask(this, value);
        task.execute();
    }


    public void saveWithKey(Object value, final String key) {
        SaveKeyTask task = new SaveKeyTask(this, value, key);
        task.execute();
    }


    public void saveWithKeys(Object value, final String key, String[] keys) {
        SaveKeysTask task = new SaveKeysTask(this, value, key, keys);
        task.execute();
    }


    public void delete(final String key, String[] values) {
        DeleteTask task = new DeleteTask(this, key, values);
        task.execute();
    }


    public void query(final String key, String[] values, ResultCallback callback) {
        // A plain query is an ordered query with both ordering arguments null.
        queryWithOrder(key, values, null, null, callback);
    }


    public void queryWithOrder(final String key, String[] values, final String orderKey, final String order, ResultCallback callback) {
        QueryKeysTask task = new QueryKeysTask(this, callback, key, values, orderKey, order);
        task.execute();
    }


    public void saveAll(List values) {
        SaveListTask task = new SaveListTask(this, values);
        task.execute();
    }


    public void clear() {
        ClearTask task = new ClearTask(this);
        task.execute();
    }
}
