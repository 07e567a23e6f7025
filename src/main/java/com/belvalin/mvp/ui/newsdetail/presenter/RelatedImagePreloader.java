/*
 * Checks on a background thread which of an item's related images are already in the image
 * loader's disk cache, writing true or false flags into each entry of the item's "related_images"
 * JSON. The updated item is saved and then announced on the EventBus.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.mvp.base.NewsPresenter2;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RelatedImagePreloader {

    /**
     * Cached pool: each preloadImages call runs on a reused or new thread, never on the caller's.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    public static void preloadImages(final NewsItem newsItem) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cacheRelatedImages(newsItem);
            }
        });
    }

    /**
     * True only for a non-empty url whose disk-cache file exists.
     */
    private static boolean isImageCached(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            File file = ImageLoader.getInstance().getDiskCache().get(url);
            if (file != null) {
                if (file.exists()) {
                    result = true;
                }
            }
        }
        return result;
    }

    private static void cacheRelatedImages(final NewsItem newsItem) {
        if (!newsItem.isJsonEmpty()) {
            try {
                // Each entry is changed in place, and only non-empty urls get a status flag. The
                // item is saved only when the array has entries.
                JSONArray imageJsons = newsItem.json.optJSONArray("related_images");
                if (imageJsons != null && imageJsons.length() != 0) {
                    int length = imageJsons.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject imageObj = imageJsons.optJSONObject(i);
                        String originUrl = imageObj.optString("origin");
                        if (!TextUtils.isEmpty(originUrl))
                            imageObj.put("origin_status", isImageCached(originUrl));
                        String thumbUrl = imageObj.optString("thumb");
                        if (!TextUtils.isEmpty(thumbUrl))
                            imageObj.put("thumb_status", isImageCached(thumbUrl));
                        newsItem.json.put("related_images", imageJsons);
                    }
                    NewsPresenter2.newInstance().save(newsItem);
                }
                // Posted whenever the item's json is non-empty, even with no related images.
                EventBus.getDefault().post(NewsItemRequest.forItemAt(newsItem, 10));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
