/*
 * Builds NewsWithComment items from an event array, skipping entries that are not objects or whose
 * "id" is missing or JSON null. Each item's article is delegated to a NewsParser, and an optional
 * "event_item" is delegated to an EventCommentParser. Both parsers are static fields, so all
 * EventParser instances share them.
 */
package com.belvalin.api.parse;

import com.belvalin.beans.NewsWithComment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventParser {

    static com.belvalin.parse.news.NewsParser articleParser = new com.belvalin.parse.news.NewsParser();

    static com.belvalin.api.parse.comment.EventCommentParser eventItemParser = new com.belvalin.api.parse.comment.EventCommentParser();

    public List parseEvents(JSONArray jsonArray) {
        if (jsonArray == null) {
            return Collections.emptyList();
        }
        List items = new ArrayList();
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            JSONObject record = jsonArray.optJSONObject(index);
            // isNull is true for an absent key as well as an explicit null, so both cases are
            // dropped.
            if (null != record && !record.isNull("id")) {
                NewsWithComment item = new NewsWithComment();
                item.text = record.optString("id", "");
                item.title = record.optString("create_at", "");
                item.count = record.optInt("status", 0);
                // The same "status" integer fills count and also sets visible, which is true only
                // when the status equals 1.
                item.visible = record.optInt("status", 0) == 1;
                item.newsItem = articleParser.parseNews(record.optJSONObject("article"));
                JSONObject eventItem = record.optJSONObject("event_item");
                // Without an "event_item" object, comment keeps whatever NewsWithComment
                // initialises it to.
                if (null != eventItem) {
                    item.comment = eventItemParser.parseComment(eventItem);
                }
                items.add(item);
            }
        }
        return items;
    }

}
