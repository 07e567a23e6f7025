/*
 * Reads the "hot" and "normal" arrays of a comment response and parses each through one shared
 * CommentArrayParser.
 */
package com.belvalin.parse.comment;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser {
	
	private static CommentArrayParser parser = new CommentArrayParser();
	
	private static List parseList(JSONObject json, String key){
		JSONArray jsonArray = json.optJSONArray(key);
		if(jsonArray == null){
			// A missing key, or a value that is not an array, gives an immutable empty list rather
			// than null.
			return Collections.emptyList();
		}
		return parser.parseComments(jsonArray);
	}
	
	public List getHot(JSONObject json){
		return parseList(json, "hot");
	}
	public List getNormal(JSONObject json){
		return parseList(json, "normal");
	}

}
