/*
 * Queues Event objects in one static pending list and sends them through a shared LogUploader,
 * either right away, after a delay, or in batches that HistoryStore reads back from EventStore.
 * Upload results reach the callback field, which hands the listed events to
 * HistoryStore.insertAll, deleting them from storage. When flushNow finds the device offline, the
 * drained events are saved to storage instead, and a later fetchPending reads them back. All
 * timers run on a Handler bound to the main looper, and release cancels every posted task after
 * saving what is still pending.
 */
package com.belvalin.cache;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.log.batch.BatchSplitter;
import com.belvalin.event2.Event;
import com.belvalin.impression.ImpressionRange;
import com.belvalin.log.upload.LogUploader;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * NewsPreloader accumulates newly generated events. Each event passes through this gateway
 * before being sent to server. Batches of events are uploaded while the device is online,
 * otherwise they are saved to the database for a later upload.
 */

public class NewsPreloader {
    /**
     * Shared by every instance; entries are unique by equals, and each drain copies and then
     * clears it.
     */
    protected static final List pending = new ArrayList();
    protected static NewsPreloader instance;
    /**
     * Bound to the main looper: the class may first be loaded on a push or dispatcher thread.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());
    protected static NetworkChangeMonitor settings = BelvaLinApp.getInstance().getPushManager();
    protected static LogUploader uploader;
    private static final Random random = new Random();

    /**
     * Receives upload results and removes those events from EventStore, so only unsent events stay
     * stored.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(List items) {
            saveBatch(items);
        }
    };

    protected NewsPreloader() {
    }

    public static NewsPreloader getInstance() {
        if (instance == null) {
            instance = new NewsPreloader();
        }
        return instance;
    }

    private void dispatch(List events, ResultCallback callback) {
        if (CollectionUtils.isNullOrEmpty(events)) return;
        uploader = getCache();

        // Larger batches on wifi.
        int size = settings.isWifi() ? 10 : 3;
        // Each ImpressionRange from the splitter is uploaded as its own request with the same
        // callback; the chunk size is 10 on wifi and 3 otherwise.
        List batches = BatchSplitter.split(events, size);
        for (int i = 0; i < batches.size(); i++) {

            dispatchBatch(i, ((ImpressionRange) batches.get(i)).items, callback);
        }
    }

    public static void start() {
        instance = getInstance();
        uploader = getCache();

        // Waits between 10 and 120009 ms, since randomDelay returns 0 to 119999, before reading
        // stored events back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                instance.fetchPending();
            }
        }, randomDelay() + 10);
    }

    private List collect(Event event) {
        uploader = getCache();

        // A null event returns null, which makes schedule skip posting; the uploader is created
        // beforehand either way.
        if (event == null) return null;
        if (!pending.contains(event)) pending.add(event);
        return drainPending();
    }

    private static LogUploader getCache() {
        if (uploader == null) {
            uploader = new LogUploader(BelvaLinApp.getInstance());
        }
        return uploader;
    }

    private void fetchPending() {
        HistoryStore.registerCallback(new HistoryStore.StoreCallback() {
            @Override
            public void onResult(Object objects) {
                onFetched((List) objects);
            }


            public void onFetched(List events) {
                // Stored events are re-sent only when the list is non-empty and the device is
                // online; otherwise they stay in storage.
                if (CollectionUtils.isNotEmpty(events) && settings.isOnline()) {
                    dispatch(events, callback);
                }
            }
        });
    }

    private void flushNow() {
        // Draining first means events added after this point wait for the next flush; when
        // offline, the copy goes to storage for fetchPending to resend.
        List copy = drainPending();
        if (settings.isOnline()) {
            dispatch(copy, callback);
        } else {
            saveSync(copy);
        }
    }

    private List drainPending() {
        List copy = new ArrayList(pending);
        pending.clear();
        return copy;
    }

    private static int randomDelay() {
        return random.nextInt(120000);
    }

    protected void dispatchBatch(int index, List events, ResultCallback callback) {
        if (!CollectionUtils.isNullOrEmpty(events)) {
            uploader = getCache();
            uploader.upload(events, callback);
        }
    }

    public void add(Event event) {
        uploader = getCache();
        // Only queues the event; nothing leaves the list until a later flush, schedule or release.
        if (event != null && !pending.contains(event)) {
            pending.add(event);
        }
    }

    public void schedule(Event event, int delay) {
        // The returned list holds this event plus everything that was pending, and pending is now
        // empty; the upload is posted without checking connectivity.
        final List collected = collect(event);
        if (collected == null) return;
        handler.postDelayed(new Runnable() {
            public void run() {
                dispatchBatch(0, collected, callback);
            }
        }, delay);
    }

    protected void saveSync(List events) {
        HistoryStore.saveList(events);
    }

    public void addNow(Event event) {
        // A zero delay still goes through the main-thread handler, so the upload runs after the
        // current message finishes.
        schedule(event, 0);
    }

    protected void saveBatch(List batch) {
        HistoryStore.insertAll(batch);
    }

    public void startLoop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchPending();
            }
        }, randomDelay());
    }

    public void scheduleRandom(Event event) {
        schedule(event, randomDelay());
    }

    public void flushLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flushNow();
            }
        }, 500);
    }

    public void release() {
        // Pending is passed as is and not cleared; then every queued handler task is dropped,
        // including delayed uploads and flushes.
        if (pending.size() > 0) {
            saveSync(pending);
        }
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            Event.endSession();
            NewsListPresenter.resetCTR();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
