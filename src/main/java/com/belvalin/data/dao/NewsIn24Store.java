/*
 * Maps news items to rows of the news_in_24 table. Writing stores only the id, a read flag, the
 * raw JSON and a video flag. Reading takes those columns back by position and rebuilds every other
 * field from the stored JSON through fillFromJson.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsParser;
import com.simple.database.dao.Database;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsIn24Store extends Database{

    public NewsIn24Store() {
        super("news_in_24");
    }

    /**
     * Missing keys fall back to the opt defaults (an empty string, 0 or false), and a missing
     * image array reaches parsePushList as null.
     */
    private void fillFromJson(NewsItem newsItem, JSONObject json){
        newsItem.json = json;
        newsItem.publishTime = json.optString("rec_time");
        newsItem.title = json.optString("title");
        newsItem.expireTime = json.optLong("timestamp");
        newsItem.sourceName = json.optString("source_url");
        newsItem.ad = json.optBoolean("partner_switch");
        newsItem.template = json.optString("type");
        newsItem.ad = json.optBoolean("partner_switch");
        newsItem.images = NewsParser.parsePushList(json.optJSONArray("related_image"));
    }

    /**
     * Columns are read by position: 0 is the id, 1 the read flag, 2 the raw JSON and 3 the video
     * flag. A JSON parse failure is printed, and the item keeps only these column-backed fields.
     */
    protected NewsItem readNewsItem(Cursor c) {
        NewsItem newsItem = NewsItem.create();
        newsItem.id = c.getString(0);
        newsItem.selected = c.getInt(1) == 1;
        try {
            fillFromJson(newsItem, new JSONObject(c.getString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newsItem.hasVideo = c.getInt(3) == 1;

        return newsItem;
    }

    protected void fillValues(ContentValues values, NewsItem item) {
        values.put("id", item.id);
         values.put("is_read", item.selected ? 1 : 0);
         values.put("raw_json", item.getJsonString());
         values.put("load_on_screen", item.hasVideo ? 1 : 0);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
       fillValues(values, (NewsItem)item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readNewsItem(c);
    }
}
