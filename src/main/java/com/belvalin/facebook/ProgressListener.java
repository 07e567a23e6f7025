package com.belvalin.facebook;

/**
 * Result of a Facebook share: code 200 when it was shared.
 */
public interface ProgressListener {
    /**
     * Any code other than 200 means the share did not go through.
     */
    void onProgress(int code);
}
