/*
 * Factories for Events about offline downloading: showing it, clicking its side entry, starting or
 * quick-starting a download over channels, and completion with a count. The channel variants
 * estimate the item count as channels times ApiEndpoints.pageSize and list each channel key under
 * cates.
 */
package com.belvalin.event2;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config3.ApiEndpoints;

import java.util.List;

import org.json.JSONArray;

public class OfflineEvents {

    public static Event showOffline() {
        Event log = new Event("show_offline");
        log.put("type", "show_offline");
        return log;
    }

    public static Event quickOffline(List<ChannelItem> list) {
        Event log = new Event("quick_offline");
        log.put("type", "quick_offline");
        // list must be non-null; for example, 3 channels with a page size of 20 give a count of
        // 60.
        int count = list.size() * ApiEndpoints.pageSize;
        log.put("count", count);
        /** 频道 */
        JSONArray cates = new JSONArray();
        for (ChannelItem item : list) {
            cates.put(item.key);
        }
        log.put("cates", cates);
        return log;
    }

    public static Event offlineComplete(int count) {
        Event log = new Event("offline_complete");
        log.put("type", "offline_complete");
        log.put("count", count);
        return log;
    }

    public static Event clickSideOffline() {
        Event log = new Event("click_side_offline");
        log.put("type", "click_side_offline");
        return log;
    }

    /**
     * Same count estimate and cates array as quickOffline; only the type differs.
     */
    public static Event startOffline(List<ChannelItem> list) {
        Event log = new Event("start_offline");
        log.put("type", "start_offline");
        int count = list.size() * ApiEndpoints.pageSize;
        log.put("count", count);
        /** 频道 */
        JSONArray cates = new JSONArray();
        for (ChannelItem item : list) {
            cates.put(item.key);
        }

        log.put("cates", cates);
        return log;
    }
}
