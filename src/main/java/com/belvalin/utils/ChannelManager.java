/*
 * Holds the user's channels and the remaining channels in a shared singleton, and remembers the
 * key of the last selected channel. Incoming lists have a "subscribe" entry filtered out before
 * they are copied in. The getters return copies, so callers cannot change the stored lists through
 * them.
 */
package com.belvalin.utils;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelManager {
    public static ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    public List myChannels = new ArrayList();
    public List otherChannels = new ArrayList();
    /**
     * Static, so the selection is shared across all instances, not tied to the singleton.
     */
    private static String selectedChannelId;

    // Removes the first "subscribe" channel from the list.
    public static void removeSubscribeChannel(List pMyChannel) {
        // Matching is by name, ignoring case. The caller's own list is changed, and null or empty
        // lists are left alone.
        if (CollectionUtils.isNotEmpty(pMyChannel)) {
            Iterator iterator = pMyChannel.iterator();
            while (iterator.hasNext()) {
                if (((ChannelItem) iterator.next()).name.equalsIgnoreCase("subscribe")) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public void selectChannel(int pPosition) {
        int channelCount = this.myChannels.size();
        // An out-of-range position or a null entry is ignored and leaves the previous selection in
        // place.
        if (channelCount > 0 && pPosition >= 0 && pPosition < channelCount && this.myChannels.get(pPosition) != null) {
            selectedChannelId = ((ChannelItem) this.myChannels.get(pPosition)).key;
        }
    }

    public void setOtherChannels(List pChannels) {
        // Clearing first makes each call replace the list rather than append to it. pChannels must
        // not be null, because addAll rejects null.
        this.otherChannels.clear();
        removeSubscribeChannel(pChannels);
        this.otherChannels.addAll(pChannels);
    }

    public List getMyChannels() {
        return new ArrayList(this.myChannels);
    }

    public void setMyChannels(List pChannels) {
        this.myChannels.clear();
        removeSubscribeChannel(pChannels);
        this.myChannels.addAll(pChannels);
    }

    public List getOtherChannels() {
        return new ArrayList(this.otherChannels);
    }

    public String getSelectedChannelId() {
        // "rec" is returned until a valid selection has stored a non-empty key.
        return TextUtils.isEmpty(selectedChannelId) ? "rec" : selectedChannelId;
    }
}
