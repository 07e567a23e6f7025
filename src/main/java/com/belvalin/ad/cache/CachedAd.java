/*
 * Wraps one cached ad with its category key, big-image flag and creation time, and answers whether
 * it matches a request and is still within its lifetime.
 */
package com.belvalin.ad.cache;

import android.text.TextUtils;

import com.belvalin.utils.Logger;

public class CachedAd {

    private String key;
    private Object ad;
    private boolean bigImage;
    private long createdAt;

    public CachedAd(String key, Object ad, boolean shouldHaveBigImage) {
        this.key = key;
        this.ad = ad;
        this.bigImage = shouldHaveBigImage;
        this.createdAt = System.currentTimeMillis();
    }

    private boolean matchesKey(String key) {
        // A null or empty stored key matches nothing, so such entries are never handed out.
        return !TextUtils.isEmpty(this.key) && this.key.equals(key);
    }

    private boolean matchesBigImage(boolean bigImage) {
        return this.bigImage == bigImage;
    }

    public Object getAd() {
        return ad;
    }

    public boolean matches(String key, boolean shouldHaveBigImage) {
        return matchesKey(key) && matchesBigImage(shouldHaveBigImage);
    }

    public boolean isFresh() {
        // cached ads stay usable for ten minutes
        boolean fresh = System.currentTimeMillis() - createdAt <= 600000L;
        Logger.logError("GifHeaderParser", "### ===> ad  " + ad + " is not expired : " + fresh);
        return fresh;
    }
}
