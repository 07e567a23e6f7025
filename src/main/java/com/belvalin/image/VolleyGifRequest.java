/*
 * Volley request that returns the raw response bytes, cached according to the response headers,
 * and passes them to a listener.
 */
package com.belvalin.image;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request to load gif bytes using volley.
 */
public class VolleyGifRequest extends Request {

    Response.Listener listener;

    public VolleyGifRequest(String url,
                            Response.Listener listener,
                            Response.ErrorListener errorListener) {

        super(url, errorListener);
        this.listener = listener;
    }

    /**
     * A null listener drops the bytes.
     */
    protected void deliverBytes(byte[] bytes) {
        if(listener != null)
            listener.onResponse(bytes);
    }

    @Override
    protected void deliverResponse(Object response) {
        // parseNetworkResponse always yields a byte[], so this cast holds.
        deliverBytes((byte[]) response);
    }

    @Override
    public Priority getPriority() {
        // Volley serves IMMEDIATE requests ahead of lower priorities in its queue.
        return Priority.IMMEDIATE;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data
                , HttpHeaderParser.parseCacheHeaders(response));
    }
}
