/*
 * Turns a JSON array of channel records into ChannelItem objects, using each record's array index
 * as its order and marking every item selected. A channel keyed "Local" (in any case) is swapped
 * for the city held by AutoLocationManager when both the city key and name are set. That swap also
 * records an auto-location status.
 */
package com.belvalin.api.parse;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.utils.helper.AutoLocationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelParser {

	private ChannelItem parseChannel(int order, JSONObject json) {
		ChannelItem channelItem = new ChannelItem();
		channelItem.order = order;
		channelItem.selected = true;
		channelItem.key = json.optString("name", "");
		channelItem.name = json.optString("title", "");
		// id is fixed to the record's key before any swap, so a "Local" record keeps id "Local"
		// while its key becomes the city key.
		channelItem.id = channelItem.key;

		// A blank or literal "null" title falls back to the key, so {"name":"sports"} yields the
		// name "sports".
		if (TextUtils.isEmpty(channelItem.name) || "null".equals(channelItem.name)) {
			channelItem.name = channelItem.key;
		}

		String cKey = AutoLocationManager.getInstance().getCityKey();
		String cName = AutoLocationManager.getInstance().getCityName();

		// The "Local" channel is replaced by the automatically located city
		if (!TextUtils.isEmpty(channelItem.key) && "Local".equalsIgnoreCase(channelItem.key)) {
			if (!TextUtils.isEmpty(cKey) && !TextUtils.isEmpty(cName)) {
				channelItem.key = cKey;
				channelItem.name = cName;
				AutoLocationManager.getInstance().setLocationStatus("_auto_location_aleady");
			}
		}
		return channelItem;
	}

	/**
	 * Null input gives an empty list rather than null.
	 */
	public List parseChannels(JSONArray jsonArray) {
		List channels = new ArrayList();
		if (null != jsonArray) {
			int count = jsonArray.length();
			for (int index = 0; index < count; index++) {
				JSONObject channelItem = jsonArray.optJSONObject(index);
				channels.add(parseChannel(index, channelItem));
			}
		}
		return channels;
	}

}
