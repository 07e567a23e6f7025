/*
 * Keeps video files in an LRU disk cache under a "videos" folder of the app's cache directory,
 * capped at 50 MiB and reached through a lazily created single instance. Lookups and saves key the
 * files by url, and both return null when the cache could not be set up.
 */
package com.dalriro.cache;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoCacheManager {
    private LruDiskCache diskCache;
    private Md5FileNameGenerator fileNameGenerator;

    private File cacheDir;
    private Context context;
    private static VideoCacheManager instance;

    boolean cacheFailed = false;

    private VideoCacheManager(Context context){
        fileNameGenerator = new Md5FileNameGenerator();
        this.context = context;
        initCache();
    }

    /**
     * The instance is built on the first call with that call's Context; the contexts of later
     * calls are ignored.
     */
    public static VideoCacheManager getInstance(Context context){
        if(instance == null){
            instance = new VideoCacheManager(context);
        }
        return instance;
    }

    private void initCache() {
        if(diskCache == null){
            try {
                cacheDir = new File(StorageUtils.getCacheDirectory(context) + File.separator +"videos");
                if(!cacheDir.exists()) cacheDir.mkdir();
                // 50 * 1024 * 1024 = 52,428,800 bytes; the LRU cache drops the least recently used
                // files to stay under this size.
                diskCache = new LruDiskCache(cacheDir, fileNameGenerator, 50 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure diskCache stays null, so the lookup and save methods below return
                // null.
                cacheFailed = true;
            } finally {
                if(cacheFailed && diskCache != null){
                    Log.e("", "### 关闭 lru 缓存");
                    diskCache.close();
                }
            }
        }
    }



    public File getCacheDir() {
        return cacheDir;
    }

    public File getCachedFile(String videoUrl) {
        File cachedFile = null;
        if(diskCache != null){
            cachedFile = diskCache.get(videoUrl);
        }
        return cachedFile;
    }

    /**
     * Stores the downloaded stream under its url; returns the cached file, or null when there is
     * no disk cache or the copy failed.
     */
    public File saveFile(String videoUrl, InputStream is) {
        if (diskCache == null) {
            return null;
        }
        try {
            // Returning true tells the library to keep copying until the stream ends.
            boolean saved = diskCache.save(videoUrl, is, new IoUtils.CopyListener() {
                @Override
                public boolean onBytesCopied(int current, int total) {
                    return true;
                }
            });
            // The file is read back from the cache so the caller gets its stored location.
            return saved ? diskCache.get(videoUrl) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
