/*
 * Keeps GIF cache file paths as timed keys through a database proxy, and on a new background
 * thread deletes the files whose keys findExpired returns for a bound 24 hours before now.
 * recordGif must have stored a path before clearExpiredGifs can ever find that file.
 */
package com.belvalin.utils.gifcache;

import com.belvalin.beans.TimedKey;
import com.belvalin.data.dao.GifCacheTable;
import com.belvalin.utils.Logger;
import com.simple.database.task.DatabaseProxy;

import java.io.File;
import java.util.List;

public class GifCacheCleaner {
    private DatabaseProxy gifDao;

    public GifCacheCleaner() {
        gifDao = DatabaseProxy.create(GifCacheTable.class);
    }

    public void clearExpiredGifs() {
        new Thread() {
            public void run() {
                // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int, so the product does
                // not overflow before it is subtracted.
                long bound = System.currentTimeMillis()
                        - (1000 * 60 * 60 * 24);// 24h以外
                GifCacheTable gifCache = (GifCacheTable) gifDao.getDatabase();
                for (TimedKey timedKey : (List<TimedKey>) gifCache.findExpired(bound)) {
                    File gifFile = new File(timedKey.key);
                    if (gifFile.exists()) {
                        Logger.logError("", "### clear gif cache : " + gifFile.getAbsolutePath());
                        gifFile.delete();
                    }
                }
            };
        }.start();
    }

    public void recordGif(File gifFile) {
        TimedKey timedKey = new TimedKey(gifFile.getAbsolutePath());
        gifDao.save(timedKey);
    }
}
