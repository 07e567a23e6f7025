/*
 * Holds ready ads in memory under a category and a big-image flag, and hands each one out at most
 * once. take removes the first match and returns it only if it is still fresh.
 */
package com.belvalin.ad.cache;

import com.belvalin.utils.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AdCacheManager {

    /**
     * Raw list of CachedAd entries in insertion order, so older entries are matched first.
     */
    private static final List cachedAds = new LinkedList();

    public static Object take(String category, boolean shouldHaveBigImage) {
        try {
            Iterator iterator = cachedAds.iterator();
            while (iterator.hasNext()) {
                CachedAd cachedAd = (CachedAd) iterator.next();
                if (cachedAd.matches(category, shouldHaveBigImage)) {
                    // Removed before the freshness check, so a stale match is discarded and the
                    // scan moves on to the next match.
                    iterator.remove();
                    if (cachedAd.isFresh()) {
                        Logger.logError("AdCacheManager", "### ===> use cache ad " +  cachedAd.getAd());
                        return cachedAd.getAd();
                    } else {
                        Logger.logError("AdCacheManager", "### ===> ad is expired");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static void clear() {
        cachedAds.clear();
    }

    public static void put(String category, Object ad, boolean shouldHaveBigImage) {
        if (ad != null) {
            cachedAds.add(new CachedAd(category, ad, shouldHaveBigImage));
        }
    }


}
