/*
 * Starts a Volley request for GIF bytes, showing the placeholder in the meantime and tagging the
 * view with the URI.
 */
package com.belvalin.image;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvalin.decoder.GifImageView;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.simple.net.RequestManager;

/**
 * Gif image loader
 */
public final class GifLoader {

    public static void loadGif(GifImageView gifImageView, String uri, Response.Listener listener) {
        gifImageView.setTag(uri);
        gifImageView.setImageResource(ImageOptions.defaultPlaceholderRes());
        VolleyGifRequest request = new VolleyGifRequest(uri
                , listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures reach the same listener as a null response, so the listener must handle
                // null.
                if (listener != null) {
                    listener.onResponse(null);
                }
            }
        });
        RequestManager.getInstance().add(request);
    }
}
