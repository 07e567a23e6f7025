package com.simple.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.belvalin.app.BelvaLinApp;

import java.io.File;

/**
 * Holds the app's one shared Volley queue; requests that are already prepared (params, headers)
 * are added here as they are.
 */
public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager() {
    }

    /**
     * Lazily created; synchronized so concurrent first callers share one instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * The queue is built and started on first use, with its disk cache in the app cache's "volley"
     * folder and 4 network threads.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            File cacheDir = new File(BelvaLinApp.getInstance().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 4);
            requestQueue.start();
        }
        return requestQueue;
    }

    public void add(Request request) {
        getRequestQueue().add(request);
    }

    public void clearCache() {
        getRequestQueue().getCache().clear();
    }

    /**
     * Called after the user changes: nothing cached under the old user is served again.
     */
    public void reset() {
        clearCache();
    }
}
