/*
 * Turns article JSON into NewsItem objects in two forms: a full one, and a brief one used by the
 * topic and brief lists. Image arrays in both forms are mapped through ImageParser. Full items are
 * stamped with a formatted time string, either supplied by the caller or taken from the clock.
 * Both forms return a fresh NewsItem even for null input. Both keep a JSON object on the item: the
 * source itself for full items, a rebuilt one for brief items.
 */
package com.belvalin.parse.news;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belvalin.api.parse.ImageParser;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.date.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class NewsParser {
	private static ImageParser pushParser = new ImageParser();
	/**
	 * Never returns null: a null array gives an empty mutable list. Entries that are not objects,
	 * or whose "origin" is missing or JSON null, are skipped.
	 */
	public static List parsePushList(JSONArray pushArray) {
		List list = new ArrayList();
		if (pushArray == null)
			return list;

		final int length = pushArray.length();
		for (int index = 0; index < length; index++) {
			JSONObject jsonObject = pushArray.optJSONObject(index);

			if (jsonObject != null && !jsonObject.isNull("origin")) {
				list.add(pushParser.parseImage(jsonObject));

			}

		}

		return list;
	}

	/**
	 * Equivalent to formatDate(new Date()); both use the shared DateFormats format.
	 */
	public static String currentTime() {
		Date now = new Date();
		return DateFormats.getFormat().format(now);
	}
	
	public static String formatDate(Date now) {
		return DateFormats.getFormat().format(now);
	}
	
	

	public static String firstYoutubeId(JSONObject push) {
		return firstElement(push, "youtube_video_ids");
	}

	/**
	 * Returns the first array element as text, or "" when the array is missing or empty or its
	 * first slot is absent. A JSON null first element is still an object, so it yields "null", not
	 * "".
	 */
	public static String firstElement(JSONObject push, String key) {
		JSONArray videoIds = push.optJSONArray(key);
		if (videoIds == null || videoIds.length() == 0 || videoIds.opt(0) == null)
			return "";

		return videoIds.opt(0).toString();
	}

	public static String firstYoutube(JSONObject push) {
		return firstElement(push, "youtube");
	}

	@SuppressLint("SimpleDateFormat")
	public NewsItem parseNews(JSONObject jsonObject) {
		return parseNewsAt(jsonObject, currentTime());
	}

	/**
	 * calendar is stored unchanged in summary, so passing one value for a whole list keeps every
	 * item's stamp identical.
	 */
	public NewsItem parseNewsAt(JSONObject jsonObject, String calendar) {
		NewsItem newsItem = NewsItem.create();
		if (jsonObject == null)
			return newsItem;
		newsItem.id = jsonObject.optString("id");
		String title = jsonObject.optString("title");
		newsItem.title = TextUtils.isEmpty(title) ? "" : title.trim();
		newsItem.imageUrl = jsonObject.optString("source");
		newsItem.sourceName = jsonObject.optString("source_url");
		newsItem.source = jsonObject.optString("published_at");

		newsItem.subType = jsonObject.optString("video", "");
		newsItem.rank = jsonObject.optInt("comments_count", 0);
		newsItem.index = jsonObject.optInt("like_count", 0);
		newsItem.hot = jsonObject.optBoolean("liked", false);
		newsItem.top = jsonObject.optBoolean("favored", false);
		newsItem.category = jsonObject.optString("duration", "");
		newsItem.ad = jsonObject.optBoolean("partner_switch", false);
		
		// seq_id is kept as decimal text, so a missing value becomes "0" rather than "".
		newsItem.coverUrl = String.valueOf(jsonObject.optLong("seq_id", 0));
		newsItem.extra = jsonObject.optString("fav_id", "");
		// Only an is_hot of exactly 1 pins the item; 0, 2 or a missing value does not.
		newsItem.pinned = jsonObject.optInt("is_hot", 0) == 1;
		
		newsItem.collected = jsonObject.optBoolean("op_recommend");
		
		if (!jsonObject.isNull("category"))
			newsItem.author = jsonObject.optString("category");
		
		newsItem.read = jsonObject.optBoolean("is_next_ad", false);
		
		newsItem.images = parsePushList(jsonObject.optJSONArray("top_images"));
		newsItem.thumbnails = parsePushList(jsonObject.optJSONArray("related_images"));
		newsItem.subtitle = jsonObject.optString("share_url", "");
		
		// liked stays three-valued: null when "subscribed" is missing or JSON null, and otherwise
		// its boolean value.
		if (jsonObject.isNull("subscribed")) {
			newsItem.liked = null;
		}
		else {
			newsItem.liked = jsonObject.optBoolean("subscribed");
		}
		
		String site_url = jsonObject.optString("site_url", "");
		newsItem.tagLine = site_url;
		
		newsItem.extra = jsonObject.optString("fav_id", "");
		newsItem.summary = calendar;
		JSONObject media = jsonObject.optJSONObject("media");
		if (media != null) {
			newsItem.shareUrl = media.optString("id");
			JSONObject avatar = media.optJSONObject("avatar");
			if (avatar != null) {
				newsItem.pageToken = avatar.optString("origin");
			}
		}
		
		newsItem.expanded = jsonObject.optBoolean("bubble_switch_on");
		newsItem.sticky = jsonObject.optBoolean("has_commented");
		
		boolean bigger = jsonObject.optBoolean("bigger", false);
		// Type 20 is set only for "bigger" items that have at least one top image. It is set
		// before setTemplate receives the raw "type" string.
		if (bigger && newsItem.images.size() > 0) {
			newsItem.type = 20;
		}
		
		String type = jsonObject.optString("type", "");
		newsItem.setTemplate(type);
		newsItem.adType = jsonObject.optString("ad_type");
		newsItem.pageTag = jsonObject.optString("attitude");
		newsItem.likes = jsonObject.optInt("sad_count");
		
		newsItem.width = jsonObject.optInt("happy_count");
		newsItem.height = jsonObject.optInt("angry_count");
		newsItem.shares = jsonObject.optInt("shocked_count");
		newsItem.publishTime = jsonObject.optString("rec_time");
		newsItem.expireTime = jsonObject.optLong("timestamp");
		
		newsItem.deepLink = jsonObject.optString("cgroup");
		// The whole source object is kept on the item, including fields that were not mapped
		// above.
		newsItem.json = jsonObject;
		return newsItem;

	}
	
	
	
	

	

	/**
	 * Brief entries use different keys: "desc" becomes the title and "title" becomes sourceName.
	 * No time stamp or type is set here.
	 */
	public NewsItem parseBriefNews(JSONObject jsonObject) {
		NewsItem newsItem = NewsItem.create();
		if (jsonObject == null)
			return newsItem;
		newsItem.id = jsonObject.optString("id");
		newsItem.template = jsonObject.optString("type");
		newsItem.title = jsonObject.optString("desc");
		newsItem.sourceName = jsonObject.optString("title");
		JSONArray topArray = jsonObject.optJSONArray("block_images");
		newsItem.images = parsePushList(topArray);
		JSONArray imagesArray = jsonObject.optJSONArray("images");
		newsItem.thumbnails = parsePushList(imagesArray);
		newsItem.subtitle = jsonObject.optString("share_url");

		// Rebuilds a minimal JSON with the two image arrays and the "detail" text stored as
		// "content". org.json's put with a null value leaves that key out, and if put throws, json
		// stays unset.
		JSONObject fullNews = new JSONObject();
		try {
			fullNews.put("top_images", topArray);
			fullNews.put("related_images", imagesArray);
			fullNews.put("content", jsonObject.optString("detail"));
			newsItem.json = fullNews;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return newsItem;
	}
}
