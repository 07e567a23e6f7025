/*
 * Parses the "cates" array of a category response into channel items, then stores them in
 * ChannelManager and in the ChannelPresenter helper. parseCategories takes one of two paths,
 * chosen by whether AutoLocationManager already holds a city key. With a key, the stored my and
 * other channel lists are retitled and written back. Without one, the parsed list becomes the
 * other channels and its selected subset becomes the my channels. Both paths clear the helper
 * before saveAll.
 */
package com.belvalin.api.parse;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.helper.AutoLocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {

    private String cityName;
    private String cityTitle;

    private ChannelParser channelParser = new ChannelParser();
    private ChannelPresenter channelDbHelper = new ChannelPresenter();

    public CategoryParser(String cityName, String cityTitle) {
        this.cityName = cityName;
        this.cityTitle = cityTitle;
    }

    /**
     * Renames every channel whose key matches selectedKey, ignoring case, to cityTitle; items are
     * changed in place, so the same objects are then handed back to ChannelManager.
     */
    private void applyCityTitle(String selectedKey, List channels) {
        for (int index = 0; index < channels.size(); index++) {
            if (((ChannelItem) channels.get(index)).key.equalsIgnoreCase(selectedKey)) {
                ((ChannelItem) channels.get(index)).name = cityTitle;
            }
        }
    }

    /**
     * Replaces the my-channel list with the items the presenter reports as selected; if none are
     * selected, the existing my channels stay as they were.
     */
    private void saveChannels(List channels) {
        List selectedChannels = new ArrayList();
        selectedChannels.addAll(channelDbHelper.filterSelected(channels));
        if (selectedChannels.size() > 0) {
            ChannelManager.getInstance().setMyChannels(selectedChannels);
        }
    }

    /**
     * Returns false for a null object, for a missing or empty "cates" array, and in the no-city
     * path when parsing yields no channels; otherwise it returns true once storage is done.
     */
    public Boolean parseCategories(JSONObject jsonObject) {
        if (null == jsonObject) {
            return false;
        }
        String selectedCityKey = AutoLocationManager.getInstance().getCityKey();
        JSONArray jsonArray = jsonObject.optJSONArray("cates");
        if (null == jsonArray || jsonArray.length() == 0) {
            return false;
        }
        List channels = channelParser.parseChannels(jsonArray);
        if (!TextUtils.isEmpty(selectedCityKey)) {
            // A city is already located: only refresh its title in the stored channels
            List myChannels = ChannelManager.getInstance().getMyChannels();
            List otherChannels = ChannelManager.getInstance().getOtherChannels();
            applyCityTitle(selectedCityKey, myChannels);
            applyCityTitle(selectedCityKey, otherChannels);
            ChannelManager.getInstance().setMyChannels(myChannels);
            ChannelManager.getInstance().setOtherChannels(otherChannels);
            channelDbHelper.clear();
            channelDbHelper.saveAll(otherChannels);
        } else {
            // Only the no-city path rejects an empty parsed list; the located-city path above
            // succeeds regardless of what was parsed.
            if (!CollectionUtils.isNotEmpty(channels)) {
                return false;
            }
            saveChannels(channels);
            ChannelManager.getInstance().setOtherChannels(channels);
            channelDbHelper.clear();
            channelDbHelper.saveAll(channels);
        }
        return true;
    }
}
