/*
 * Owns the shared request queue, the offline flag and the startup sync of read-article ids. init
 * must run first, because loadSettings, setOffline and queue creation all use appContext. On init,
 * each stored read id is sent again through ArticleLoader and removed from storage once the call
 * reports true. The offline flag is read from and written to the "application" preferences file.
 * cancelOfflineRequests removes queued offline article fetches by matching their URL.
 */
package com.belvalin.network2;

import android.content.Context;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.belvalin.listener.EventHandler;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.utils.PreferencesHelper;
import com.simple.net.RequestManager;

import java.io.File;
import java.util.Set;

public final class NetworkManager {

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads; every caller shares this one instance.
     */
    private static final NetworkManager instance = new NetworkManager();

    private RequestQueue requestQueue;
    private Context appContext;
    private boolean offline = false;

    private RequestQueue createRequestQueue() {
        RequestQueue queue;


        // Below API level 9 the queue shared by RequestManager is reused; otherwise a private
        // queue is built and started.
        if (Build.VERSION.SDK_INT < 9) {
            queue = RequestManager.getInstance().getRequestQueue();
        } else {

            File cacheDir = new File(appContext.getCacheDir(), "volley");
            HttpStack stack = new HurlStack();
            Network network = new BasicNetwork(stack);
            // Uses a disk cache in a "volley" folder under the app cache directory, the HurlStack
            // transport and 2 network dispatcher threads.
            queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 2);
            queue.start();
        }

        return queue;
    }

    private void loadSettings() {
        syncReadIds();

        String userInfo = "application";
        offline = PreferencesHelper.getPreferences(appContext, userInfo).getBoolean("is_offline", false);
    }

    private void syncReadIds() {
        final OfflineStorage offlineStorage = OfflineStorage.getInstance();
        // Entries are the strings saveReadItem stored, shaped "id;contentUrl;tagName", and the
        // same full string is used to remove them.
        final Set<String> ids = offlineStorage.getReadIds(appContext, "news_readed_ids");

        // With nothing stored, no network calls are made.
        if (ids == null || ids.size() == 0) {
            return;
        }

        ArticleLoader loader = ApiFactory.createArticleLoader();
        for (final String newsId : ids) {
            loader.loadReonline(newsId, new EventHandler() {
                public void handleResult(ApiError error, Boolean data) {
                    // Only an explicit true removes the entry. An error or a false result keeps it
                    // for the next start.
                    if (data == null || !data)
                        return;
                    offlineStorage.removeReadId(appContext, newsId, "news_readed_ids");
                }

                @Override
                public void handle(ApiError error, Object data) {
                    // Casts the untyped result; a non-Boolean value would throw
                    // ClassCastException.
                    handleResult(error, (Boolean) data);
                }
            });
        }

    }


    public void init(Context appContext) {
        this.appContext = appContext;
        loadSettings();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;

        // Persisted under "is_offline" so that loadSettings restores it on the next init.
        PreferencesHelper.getPreferences(appContext, "application").edit().putBoolean("is_offline", this.offline).apply();
    }

    public RequestQueue getRequestQueue() {
        // The queue is built lazily on the first request.
        if (null == requestQueue) {
            requestQueue = createRequestQueue();
        }
        return requestQueue;
    }

    /**
     * cancel offline task
     */
    public void cancelOfflineRequests() {
        // If the queue was never created, no request can be pending.
        if (null == requestQueue) return;

        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                String url = request.getUrl();
                // Example: with apiV1Url "H/v1/", "H/v1/articles/12?mode=offline" is cancelled and
                // "H/v1/articles/12" is not. apiV1Url is read at cancel time, so a host change
                // after a request was queued stops it matching.
                return url.startsWith(ApiEndpoints.apiV1Url + "articles/")
                        && url.contains("mode=offline");
            }
        });
    }



    public boolean isOffline() {
        return offline;
    }

    /**
     * Extra query parameters for offline article requests, as "key=value&key=value".
     */
    public String getExtraParams() {
        // Yields either "is_offline=true" or "is_offline=false".
        return "is_offline=" + offline;
    }


}
