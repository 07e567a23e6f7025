/*
 * Chooses which of the user's menu channels to fetch. Stored offline channels come first;
 * otherwise "rec" plus one or two interest categories; otherwise "rec" alone. Keys are matched
 * lower-cased against ChannelManager's channel list, and excluded channel keys are dropped. The
 * shared ApiEndpoints.pageSize is set to 50 in the fallback cases.
 */
package com.belvalin.offline;

import android.content.Context;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.category.InterestCategoryStore;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ChannelRecommender {

    public static List selectChannels(List keys) {
        List channels = new ArrayList();
        List menuChannels = ChannelManager.getInstance().getMyChannels();
        // Output order follows keys, not the menu, and a key repeated in keys adds its channel
        // twice.
        for (String key : (List<String>) keys) {

            for (Object ch : menuChannels) {
                ChannelItem ci = (ChannelItem) ch;
                if (ci.key.equals(key.toLowerCase()) && !isExcludedChannel(ci.key)) {
                    channels.add(ci);
                }
            }

        }
        // If nothing matched, the first menu channel is used; an empty menu gives an empty list.
        if (CollectionUtils.isNullOrEmpty(channels) && CollectionUtils.isNotEmpty(menuChannels)) {
            channels.add(menuChannels.get(0));
            ApiEndpoints.pageSize = 50;
        }
        return channels;
    }

    public static boolean isExcludedChannel(String ci) {
        return "videos".equals(ci) || "videos".equals(ci) || "youtubes".equals(ci) || "jokes".equals(ci)
                || "photos".equals(ci) || "local".equals(ci) || "subscribe".equals(ci)
                || "funny".equals(ci);
    }

    private void removeExcluded(List keys) {
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            // Lower-cased first, so "Videos" is removed just like "videos".
            if (isExcludedChannel(key.toLowerCase())) {
                it.remove();
            }
        }
    }

    public List getRecommendedChannels(Context context) {
        List channels = new ArrayList();
        try {

            List keys = new ArrayList();

            List catChannels = getCategoryChannels(context);
            removeExcluded(catChannels);
            Collection offlineChannels = getOfflineChannels(context);
            if (CollectionUtils.isNotEmpty(offlineChannels)) {
                keys.addAll(offlineChannels);
            } else if (catChannels.size() > 0 && catChannels.size() <= 2) {
                keys.add("rec");
                keys.addAll(catChannels);
                // pageSize stays at 50 afterwards; nothing here sets it back to 30.
                ApiEndpoints.pageSize = 50;
            } else {
                keys.add("rec");
                ApiEndpoints.pageSize = 50;
            }

            // If anything throws before this assignment completes, the empty list is returned.
            channels = selectChannels(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }

    public List getCategoryChannels(Context context) {
        return InterestCategoryStore.getInterestCategories(context);
    }

    public Collection getOfflineChannels(Context context) {
        return OfflineStorage.getInstance().getChannels(context);
    }

}
