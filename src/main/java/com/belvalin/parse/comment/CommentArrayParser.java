package com.belvalin.parse.comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a JSON array of comments; entries that are not objects are skipped.
 */
public class CommentArrayParser {

	private static CommentParser commentParser = new CommentParser();

	public List parseComments(JSONArray array) {
		List comments = new ArrayList();
		// A null array gives an empty list, never null.
		if (array == null) {
			return comments;
		}
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, including JSON null, so
			// that entry is skipped.
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				comments.add(commentParser.parseComment(json));
			}
		}
		return comments;
	}
}
