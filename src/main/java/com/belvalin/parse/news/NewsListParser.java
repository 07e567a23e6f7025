/*
 * Builds the article feed list from a server response. The "articles" array is parsed first.
 * Unless only references are requested, extra cards are then inserted at server-given positions
 * and ad fields are set on items already present. The steps run in a fixed order, so each later
 * position is measured against a list already shifted by earlier inserts. Every item finally
 * receives the response-level refresh and related-ad values.
 */
package com.belvalin.parse.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.api.parse.AppInfoParser;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.AppUpdateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class NewsListParser {
	private static NewsParser newsParser = new NewsParser();
	private static AppInfoParser commentParser = new AppInfoParser();
	
	/**
	 * Keeps only items with a non-empty id. Every item gets the same time string, formatted once
	 * before the loop.
	 */
	public static List parseNewsArray(JSONArray newsArray) {
		List news = new ArrayList();

		final int length = newsArray.length();
		JSONObject jsonObject;
		String now = NewsParser.formatDate(new Date());
		for (int index = 0; index < length; index++) {
			jsonObject = newsArray.optJSONObject(index);

			NewsItem newsItem = newsParser.parseNewsAt(jsonObject, now);
			if (!TextUtils.isEmpty(newsItem.id))
				news.add(newsItem);

		}

		return news;
	}
	
	/**
	 * Inserts at loc when loc is an existing index, and otherwise appends. For example, with 3
	 * items, loc 2 goes before the last item, while loc 3 or 10 appends at the end.
	 */
	private static void insertAt(List list, int loc, NewsItem news) {
		if (list != null) {

			if (list.size() - 1 >= loc)
				list.add(loc, news);
			else
				list.add(news);
		}
	}
	
	/**
	 * The card is built from the "data" member, and its position comes from "loc", which defaults
	 * to the top of the list.
	 */
	private static void addVideo(List list, JSONObject video) {
		if (video != null) {
			NewsItem videoNews = newsParser.parseNews(video.optJSONObject("data"));
			if (!TextUtils.isEmpty(videoNews.id)) {
				insertAt(list, video.optInt("loc", 0), videoNews);
			}
		}
	}
	
	/**
	 * Only edits fields of an item already in the list; a missing or out-of-range loc (default -1)
	 * changes nothing. Because it runs after the video and funny inserts, loc counts those cards
	 * as well.
	 */
	private static void markAd(List list, JSONObject ad, boolean commentsClosed) {
		if (ad != null) {
			int loc = ad.optInt("loc", -1);
			
			// flag the existing item at loc as an ad slot
			if (loc >= 0 && loc < list.size()) {
				((NewsItem) list.get(loc)).read = true;
				((NewsItem) list.get(loc)).commentsClosed = commentsClosed;
				((NewsItem) list.get(loc)).adType = ad.optString("ad_type");
				((NewsItem) list.get(loc)).provider = ad.optString("ad_type");
			}
		}
	}
	
	/**
	 * Null or empty input returns an immutable empty list, so callers must not add to that result.
	 * Otherwise only items with a non-empty id are kept.
	 */
	public static List parseBriefList(JSONArray newsArray) {
		List news = Collections.emptyList();
		if (newsArray == null) {
			return news;
		}
		if (newsArray.length() == 0) {
			return news;
		}
		news = new ArrayList();
		
		final int length = newsArray.length();
		JSONObject jsonObject;
		for (int index = 0; index < length; index++) {
			jsonObject = newsArray.optJSONObject(index);

			NewsItem newsItem = newsParser.parseBriefNews(jsonObject);
			if (!TextUtils.isEmpty(newsItem.id))
				news.add(newsItem);
		}
		return news;
	}
	
	private static void addFunny(List list,JSONObject funny) {
		if (funny != null) {
			NewsItem funnyNews = newsParser.parseNews(funny.optJSONObject("data"));
			if (!TextUtils.isEmpty(funnyNews.id)) {
				// Type 33 is set after parsing, so it overrides whatever type parseNews derived.
				funnyNews.type = 33;
				insertAt(list, funny.optInt("loc", 0), funnyNews);
			}
		}
	}
	
	/**
	 * Adds nothing unless the parsed AppInfo is a newer version. A newer version is logged with
	 * "quickread" or "article_list" as its source. It is then either downloaded silently or shown
	 * as a card at index 0, never both.
	 */
	private static void addUpdate(List list,JSONObject updateJson, boolean quickRead) {
		if (updateJson != null) {
			AppInfo updateInfo = commentParser.parseAppInfo(updateJson.optJSONObject("app_info"));
			Context context = BelvaLinApp.getInstance();
			if (UpdatePresenter.isNewVersion(context, updateInfo)) {
		    	AnalyticsEvents.logUpdateReceived(updateInfo.id, quickRead ? "quickread" : "article_list");
		    	
		    	// either download silently or show an update card at the top
		    	if (AppUpdateManager.getInstance().shouldDownloadSilently(updateInfo)) {
		    		AppUpdateManager.getInstance().startSilentDownload(updateInfo);
		    	}
				else {
					
					NewsItem updateNews = newsParser.parseNews(updateJson.optJSONObject("data"));
					if (AppUpdateManager.getInstance().hasDownloadedApk(updateInfo)) {
						// With the package already downloaded, the title becomes the app name, a
						// space and the R.string.at text. A null name leaves just that text.
						updateNews.title = (updateInfo.name == null ? "" : (updateInfo.name + " ")) + BelvaLinApp.getInstance().getString(R.string.at);
					}
					
					updateNews.type = 17;
					updateNews.template = "update";
					updateNews.imageUrl = context.getString(R.string.av);
					// The id is a fixed value, so every update card carries the same id whatever
					// the "data" payload held.
					updateNews.id = "2131558994";
					updateNews.appInfo = updateInfo;
					insertAt(list, 0, updateNews);
				}
			}
		}
	}
	
	private static void addHoroscope(List list,JSONObject horoscope) {
		if (horoscope != null) {
			// Unlike the other cards, the whole horoscope object is parsed rather than a "data"
			// member. The card always goes to index 0, and type 11 is set before the id check.
			NewsItem news = newsParser.parseNews(horoscope);
			news.type = 11;
			if (!TextUtils.isEmpty(news.id)) {
				insertAt(list, 0, news);
			}
		}
	}
	
	/**
	 * Overwrites contentUrl, tagName and blocked on every item, inserted cards included, with
	 * "refresh_id", "ext_params" and the related_ad flag from the response.
	 */
	private static void markRelatedAd(List list,JSONObject jsonObject, boolean relatedAd) {
		String parentId = jsonObject.optString("refresh_id");
		String separateIds = jsonObject.optString("ext_params");
		
		Iterator<NewsItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			NewsItem newsItem = iterator.next();
			newsItem.contentUrl = parentId;
			newsItem.tagName = separateIds;
			newsItem.blocked = relatedAd;
					
		}
		
	}
	
	private static void addGallery(List list,JSONObject galary) {
		if (galary != null) {
			int loc = galary.optInt("loc", 0);
			NewsItem galaryNews = newsParser.parseNews(galary.optJSONObject("data"));
			galaryNews.type = 2;
			
			// A gallery card needs at least three top images and a non-empty id. Otherwise it is
			// skipped.
			if (galaryNews.images.size() >= 3 && !TextUtils.isEmpty(galaryNews.id)) {
				insertAt(list, loc, galaryNews);
			}
		}
	}
	
	/**
	 * An instance method, unlike its neighbours, and it reads its position from "pos" rather than
	 * "loc". The URL is stored in sourceName under a fixed id.
	 */
	private void addBanner(List list,JSONObject json){
		if (json != null) {
			int pos = json.optInt("pos", 0);
			NewsItem news = NewsItem.create();
			news.id = "webview-news-type-id";
			news.sourceName = json.optString("url");
			news.type = 35;
			insertAt(list, pos, news);
		}
	}

	/**
	 * Topic items go in one after another starting at loc; for example, three items at loc 4 land
	 * at 4, 5 and 6 in order. Past the end of the list, they are appended in order.
	 */
	private static void addTopics(List list,JSONObject topics) {
		if (topics != null) {
			int loc = topics.optInt("loc", 0);
			JSONArray topicsNews = topics.optJSONArray("data");
			if (topicsNews != null && topicsNews.length() != 0) {
				List topicsList =  NewsListParser.parseBriefList(topicsNews);
				if (topicsList != null && topicsList.size() != 0) {
					int addAt = 0;
					Iterator<NewsItem> iterator = topicsList.iterator();
					while (iterator.hasNext()) {
						NewsItem newsItem = iterator.next();
						newsItem.type = 30;
						insertAt(list, loc + addAt, newsItem);
						addAt++;
					}
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public List parseNewsList(JSONObject json) {
		 return parseNewsListWithFlags(json, false, false);
	}

	/**
	 * A null body or a missing "articles" array returns an immutable empty list. With
	 * referencesOnly, the extra cards and ad fields are skipped, but markRelatedAd still runs on
	 * the parsed articles.
	 */
	public List parseNewsListWithFlags(JSONObject json, boolean referencesOnly, boolean quickRead) {

		if (json == null)
			return Collections.emptyList();

		JSONArray newsArray = json.optJSONArray("articles");
		if (newsArray == null)
			return Collections.emptyList();
		boolean relatedAd = json.optBoolean("related_ad", false);

		List newsList = parseNewsArray(newsArray);

		if (!referencesOnly) {
			
			addVideo(newsList, json.optJSONObject("video"));
			addFunny(newsList, json.optJSONObject("funny"));
			markAd(newsList, json.optJSONObject("ad"), false);
			markAd(newsList, json.optJSONObject("media_ad"), true);
			// Horoscope, gallery, update, topics and banner are inserted after the ad fields are
			// set, so they do not shift which items markAd touched. The update card at index 0
			// ends up above the horoscope.
			addHoroscope(newsList, json.optJSONObject("horoscope"));
			addGallery(newsList, json.optJSONObject("galary"));
			addUpdate(newsList, json.optJSONObject("update"), quickRead);
			addTopics(newsList, json.optJSONObject("topics"));
			addBanner(newsList, json.optJSONObject("banner_info"));
		}
		
		markRelatedAd(newsList, json, relatedAd);
		return newsList;

	}
}
