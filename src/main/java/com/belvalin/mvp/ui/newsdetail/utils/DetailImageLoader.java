/*
 * Resolves an image URL to a local file path for a JavaScript bridge callback on the news detail
 * page. loadImage checks the image loader's disk cache on a pool thread. On a miss, loadAndReport
 * downloads the image, or gives up at once when offline. Every outcome ends in deliverPath, which
 * posts the answer to the main thread. A failed, cancelled or offline load is reported as an empty
 * path rather than left unanswered, so each request gets one reply as long as the view is attached
 * and a callback was given.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.presenter.BasePresenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.jsbridge.JsCallback;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailImageLoader extends BasePresenter {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();


    /**
     * Called from the background task on a cache miss. The online check goes through the app's
     * push manager; when it reports offline, no download is tried and an empty path goes back at
     * once.
     */
    private void loadAndReport(final String url, final JsCallback callback) {
        if (!BelvaLinApp.getInstance().getPushManager().isOnline()) {
            deliverPath(url, "", callback);
            return;
        }
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                deliverPath(url, "", callback);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap itself is not used; the path is looked up again in the disk
                // cache, so an image that loaded but has no disk-cache file still reports an empty
                // path.
                File file = ImageLoader.getInstance().getDiskCache().get(url);
                String path = (file != null && file.exists()) ? file.getAbsolutePath() : "";
                deliverPath(url, path, callback);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                deliverPath(url, "", callback);
            }
        });
    }

    // Hands the cached file path (or null) to the JS callback on the main thread.
    private void deliverPath(final String url, final String path, final JsCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; a null view means the presenter is detached, so the
                // reply is dropped.
                if (getView() == null) {
                    return;
                }
                String fullPath = null;
                if (!TextUtils.isEmpty(path)) {
                    fullPath = "file://" + path;
                }
                if (callback != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("path", fullPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(obj);
                }
            }
        });
    }

    public void loadImage(final String url, final JsCallback callback) {
        // The callback is kept per URL, so a second request for the same URL replaces the earlier
        // entry.
        pendingCallbacks.put(url, callback);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                File file = ImageLoader.getInstance().getDiskCache().get(url);
                if (file != null && file.exists()) {
                    String path = file.getAbsolutePath();
                    deliverPath(url, path, callback);
                } else {
                    loadAndReport(url, callback);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
