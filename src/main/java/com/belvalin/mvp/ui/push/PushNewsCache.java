/*
 * Remembers up to 100 seen push ids, in memory and in one cache file, joined by "-". isCached both
 * tests and records: the first call for an id returns false and has a new thread add it and
 * rewrite the file, while later calls return true. The list is loaded from the file lazily, either
 * in the background by loadAsync or blocking inside isCached.
 */
package com.belvalin.mvp.ui.push;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.io.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PushNewsCache {

    /**
     * Guarded by lock for loads, lookups and joins; the oldest id sits at index 0.
     */
    private static final List cachedIds;
    private static final Object lock;

    static {
        cachedIds = new ArrayList<String>();
        lock = new Object();
    }

    private PushNewsCache() {
    }

    public static void loadAsync() {
        // Starts a loader that does not notify, since no caller waits here.
        if (CollectionUtils.isNullOrEmpty(cachedIds)) {
            Thread loadThread = new CacheLoadThread(false);
            loadThread.start();
        }
    }

    public static boolean isCached(String pushId) {
        if (CollectionUtils.isNullOrEmpty(cachedIds)) {
            // The loader is started while holding the lock so its notify cannot precede the wait
            synchronized (lock) {
                Thread loadThread = new CacheLoadThread(true);
                loadThread.start();
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return markCached(pushId);
    }

    /**
     * The id is added on a background thread, so until that thread runs a repeated check can still
     * return false.
     */
    private static boolean markCached(final String pushId) {
        boolean result;
        synchronized (lock) {
            result = cachedIds.contains(pushId);
        }
        if (!result) {
            new Thread() {
                public void run() {
                    saveId(pushId);
                }
            }.start();
        }
        return result;
    }

    private static void loadIds() {
        String ids = readIdFile();
        if (!TextUtils.isEmpty(ids)) {
            // readIdFile concatenates the file's lines, so the cache is one "-"-separated string;
            // "a-b-c" gives three ids.
            String[] tempArray = ids.split("-");
            cachedIds.addAll(Arrays.asList(tempArray));
        }
    }

    private static void saveId(String pushId) {
        // Every new id rewrites the whole file with the full joined list rather than appending.
        String cache = joinIds(pushId);
        File cacheFile = new File(StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "push_news_cache");
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            PrintWriter writer = new PrintWriter(cacheFile);
            writer.print(cache);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readIdFile() {
        BufferedReader reader = null;
        try {
            String filePath = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "push_news_cache";
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }
            reader = new BufferedReader(new FileReader(file));
            StringBuilder stringBuilder = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                stringBuilder.append(line);
                line = reader.readLine();
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return "";
    }

    private static String joinIds(String pushId) {
        synchronized (lock) {
            // With 100 ids stored the oldest is removed before adding, so the size stays 100.
            if (cachedIds.size() == 100) {
                cachedIds.remove(0);
            }
            cachedIds.add(pushId);

            StringBuilder sb = new StringBuilder();
            boolean flag = true;
            for (String id : (List<String>) cachedIds) {
                if (!flag) sb.append("-");
                sb.append(id);
                flag = false;
            }
            return sb.toString();
        }
    }

    /**
     * Loads the file under the lock and, when asked, wakes the thread blocked in isCached.
     */
    private static final class CacheLoadThread extends Thread {
        boolean notifyWaiter = false;

        public CacheLoadThread(boolean notifyWaiter) {
            this.notifyWaiter = notifyWaiter;
        }

        public void run() {
            synchronized (lock) {
                // Re-checking inside the lock keeps a second loader from appending the same ids
                // again.
                if (cachedIds.isEmpty()) loadIds();
                if (notifyWaiter) lock.notifyAll();
            }
        }
    }
}
