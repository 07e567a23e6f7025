/*
 * Turns push payloads into PushNewsItem objects. A Bundle is read for its title, image, type and
 * flags, and its "news" string is parsed as a JSON array of articles in either full or brief form.
 * JSON payloads are first converted to a Bundle by PushUtils and always take the full path. Every
 * parsed article is marked displayed, and the first one becomes the item's main news.
 */
package com.belvalin.parse.news;

import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.push.common.PushUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushParser {
	static NewsListParser newsListParser = new NewsListParser();
	
	public static PushNewsItem parsePush(Bundle bundle) {
		return parsePushBundle(bundle, false);
	}
	
	/**
	 * Returns null only for a null bundle. Otherwise an item is always created, with its source
	 * set to "gcm".
	 */
	private static PushNewsItem parsePushBundle(Bundle bundle, boolean brief) {
		PushNewsItem pushNewsItem = null;
		if (bundle != null) {
			pushNewsItem = PushNewsItem.create();
			pushNewsItem.pushId = bundle.get("push_id").toString();

			pushNewsItem.title = bundle.getString("title");
			pushNewsItem.imageUrl = bundle.getString("img_url");
			pushNewsItem.contentType = bundle.getString("type");
			String preview = bundle.getString("preview");
			// preview is true only for the exact string "1".
			pushNewsItem.preview = !TextUtils.isEmpty(preview) && "1".equals(preview);
			pushNewsItem.multi = isTrue(bundle.get("bigger"));
			pushNewsItem.popupEnabled = isTrue(bundle.get("pop_up"));
			// A push counts as media when it has no "news" key but does have a non-empty push id.
			pushNewsItem.mediaPush = !bundle.containsKey("news")
					&& !TextUtils.isEmpty(pushNewsItem.pushId);
			pushNewsItem.source = "gcm";

			JSONArray newsArray;

			String listJson = bundle.getString("news");
			// Malformed news JSON is logged and treated as no news, which leaves news and newsList
			// unset.
			try {
				newsArray = TextUtils.isEmpty(listJson) ? null
						: new JSONArray(listJson);

			} catch (JSONException e) {
				newsArray = null;
				e.printStackTrace();
			}

			if (newsArray != null && newsArray.length() > 0) {
				final List newsList;
				if (brief) {
					newsList = NewsListParser.parseBriefList(newsArray);
				} else {
					newsList = NewsListParser.parseNewsArray(newsArray);
				}
				if (newsList != null && newsList.size() > 0) {
					Iterator<NewsItem> iterator = newsList.iterator();
					while (iterator.hasNext()) {
						NewsItem newsItem = iterator.next();
						newsItem.markDisplayed();
					}
					pushNewsItem.news = (NewsItem) newsList.get(0);
					
				}
				// newsList is assigned even when parsing kept no items; in that case news stays
				// unset.
				pushNewsItem.newsList = newsList;
			}

		}

		return pushNewsItem;
	}
	
	public static PushNewsItem parsePushJson(JSONObject json) {
		Bundle bundle = PushUtils.jsonToBundle(json);
		return parsePush(bundle);
	}

	/**
	 * Compares only the text form, so both a Boolean TRUE and the string "true" pass, while
	 * "TRUE", "1" and null do not.
	 */
	private static boolean isTrue(Object value) {
		if (value == null) {
			return false;
		}
		
		return "true".equals(value.toString());
	}
	
	public static PushNewsItem parseBriefPush(Bundle bundle) {
		return parsePushBundle(bundle, true);
	}
	
	/**
	 * Entries that are not objects are skipped. Null or empty input returns the shared immutable
	 * EMPTY_LIST, so callers must not add to it.
	 */
	public List parsePushArray(JSONArray jsonArray) {
		List result;
		if (jsonArray == null || jsonArray.length() == 0) {
			result = Collections.EMPTY_LIST;
		} else {
			result = new ArrayList();
			int count = jsonArray.length();
			JSONObject item;
			for (int i = 0; i < count; ++i) {
				item = jsonArray.optJSONObject(i);
				if (item == null) {
					continue;
				}
				PushNewsItem pushItem = parsePushJson(item);
				if (pushItem != null) {
					result.add(pushItem);
				}
			}
		}
		return result;
	}
}
