package com.belvalin.data;

import android.os.Looper;

import com.belvalin.beans.NewsItem;
import com.belvalin.data.callback.NewsRecordTable;
import com.simple.database.DatabaseHolder;
import com.simple.database.task2.BaseTask;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the database tasks (one background thread, results posted to the main looper) the way
 * the app's screens get them.
 */
final class DbTestSupport {

    private DbTestSupport() {
    }

    /**
     * Keeps what a store or presenter hands to its callback.
     */
    @SuppressWarnings("rawtypes")
    static class Captor implements NewsRecordTable {
        /**
         * Read on the main thread after settle; called tells a null result apart from no call at
         * all.
         */
        Object result;
        boolean called;

        @Override
        public void onResult(Object result) {
            this.result = result;
            this.called = true;
        }
    }

    static void clearDatabase() {
        DatabaseHolder.getInstance().clearAll();
    }

    /**
     * Runs until every task queued so far has finished and its results reached the main thread,
     * for a few rounds so tasks queued by those results finish too.
     */
    static void settle() {
        // Three rounds, so results that queue more tasks are waited for two levels deep.
        for (int round = 0; round < 3; round++) {
            final boolean[] done = {false};
            // An empty task queued behind the rest; with one background thread its onPostExecute
            // runs only after every earlier task has posted.
            new BaseTask<Void>() {
                @Override
                protected Void doInBackground() {
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    done[0] = true;
                }
            }.execute();
            runMainLooperUntil(done);
        }
    }

    static Object await(Captor captor) {
        settle();
        if (!captor.called) {
            throw new AssertionError("callback was not called");
        }
        return captor.result;
    }

    private static void runMainLooperUntil(boolean[] done) {
        // Gives up after 60 s of wall time, so a lost task fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the background thread time to run between idles.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle so results posted along with the marker are delivered too.
        shadowOf(Looper.getMainLooper()).idle();
        if (!done[0]) {
            throw new AssertionError("database tasks did not finish");
        }
    }

    static NewsItem news(String id, String category, String refreshTime) {
        NewsItem item = NewsItem.create();
        item.id = id;
        item.title = "Title " + id;
        item.channel = category;
        // The refresh time goes in summary; the ordering and trim tests rely on it.
        item.summary = refreshTime;
        item.json = new JSONObject();
        return item;
    }
}
