package com.belvalin.facebook.picker;

import android.net.Uri;

/**
 * Receives a uri, or null when there is none.
 */
public interface UriResultListener {
    /**
     * Implementations must handle a null uri.
     */
    void onUriResult(Uri uri);
}
