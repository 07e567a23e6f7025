/*
 * Reads comment records into Comment2 objects. Each array record must hold a nested "news" object,
 * which parseComment maps field by field, while the title is taken from the outer record.
 */
package com.belvalin.api.parse;

import com.belvalin.beans.comment.Comment2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser {
	public Comment2 parseComment(JSONObject json) {
		Comment2 comment = new Comment2();
		comment.newsId = json.optString("news_id");
		comment.id = json.optString("id");
		comment.articleType = json.optString("article_type");
		comment.commentId = json.optString("comment_id");
		comment.content = json.optString("content");
		comment.userId = json.optString("user_id");
		comment.username = json.optString("username");
		return comment;
	}

	public List parseComments(JSONArray jsonArray) {
		if (null == jsonArray || jsonArray.length() == 0) {
			// Null or empty input yields Collections.emptyList(), which cannot be added to.
			return Collections.emptyList();
		}
		List comments = new ArrayList();
		int count = jsonArray.length();
		for (int index = 0; index < count; index++) {
			JSONObject record = jsonArray.optJSONObject(index);
			if (null != record) {
				// Entries that are not objects, and records without a "news" object, are dropped
				// rather than turned into empty comments.
				JSONObject news = record.optJSONObject("news");
				if (null != news) {
					Comment2 comment = parseComment(news);
					comment.title = record.optString("title");
					comments.add(comment);
				}
			}
		}
		return comments;
	}
}
