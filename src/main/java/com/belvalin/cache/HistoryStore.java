/*
 * Static helpers over one DatabaseProxy for EventStore: reading every stored event into a
 * callback, saving a list of events, and deleting a list of events on a background task.
 * NewsPreloader uses them to keep unsent events and to drop them once uploaded.
 */
package com.belvalin.cache;

import com.belvalin.event2.Event;
import com.belvalin.storage.EventStore;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.task2.BaseTask;

import java.util.List;

public final class HistoryStore {
    private static DatabaseProxy dao = DatabaseProxy.create(EventStore.class);

    public interface StoreCallback extends com.simple.database.listener.ResultCallback {
    }

    static void registerCallback(StoreCallback callback) {
        if (dao != null) {
            dao.getAll(callback);
        }
    }

    /**
     * Deletes each element from EventStore during a BaseTask background run; every element must be
     * an Event or the cast throws there.
     */
    static void insertAll(final List list) {
        new BaseTask() {
            protected Void deleteEvents() {
                EventStore store = (EventStore) dao.getDatabase();
                for (Object obj : list) {
                    store.deleteEvent((Event) obj);
                }
                return null;
            }

            @Override
            protected Object doInBackground() {
                return deleteEvents();
            }
        }.execute();
    }

    public static void saveList(List list) {
        if (dao != null && CollectionUtils.isNotEmpty(list)) {
            dao.saveAll(list);
        }
    }
}
