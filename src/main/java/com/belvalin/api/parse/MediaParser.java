/*
 * Converts an array of media-source records into NewsMedia objects, one per array index. Scalar
 * fields come straight from the record, with empty-string or false defaults. The icon URL comes
 * from the nested "avatar" object, and the time and title come from "last_published_article", each
 * only when that object is present.
 */
package com.belvalin.api.parse;

import com.belvalin.beans.NewsMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaParser {

    private NewsMedia parseMedia(JSONObject json) {
        NewsMedia newsMedia = new NewsMedia();
        newsMedia.id = json.optString("id", "");
        newsMedia.name = json.optString("name", "");
        newsMedia.title = json.optString("title", "");
        newsMedia.link = json.optString("site_url", "");
        newsMedia.description = json.optString("desc", "");
        newsMedia.subscribed = json.optBoolean("subscribed", false);
        // hidden is filled from "is_partner" and sortOrder from "unread_count"; they default to
        // false and 0 when absent.
        newsMedia.hidden = json.optBoolean("is_partner");
        newsMedia.sortOrder = json.optInt("unread_count");
        JSONObject avatar = json.optJSONObject("avatar");
        if (null != avatar) {
            newsMedia.iconUrl = avatar.optString("origin", "");
        }
        // Without a last published article, time and articleTitle keep whatever NewsMedia
        // initialises them to.
        JSONObject article = json.optJSONObject("last_published_article");
        if (null != article) {
            newsMedia.time = article.optString("published_at");
            newsMedia.articleTitle = article.optString("title");
        }
        return newsMedia;
    }

    public List parseMedias(JSONArray jsonArray) {
        // Null input gives an empty list rather than null.
        List medias = new ArrayList();
        if (null != jsonArray) {
            int count = jsonArray.length();
            for (int index = 0; index < count; index++) {
                JSONObject json = jsonArray.optJSONObject(index);
                medias.add(parseMedia(json));
            }
        }
        return medias;
    }
}
