/*
 * Decodes an error body into an ApiError from its "err_code" and "err_msg" keys; text that is not
 * a JSON object is logged and yields null.
 */
package com.belvalin.api.parse;

import com.belvalin.network.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorParser {

	public ApiError parseError(String content) {
		ApiError error = null;
		try {
			JSONObject json = new JSONObject(content);
			int code = json.optInt("err_code");
			String message = json.optString("err_msg");
			error = ApiError.of(code, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return error;
	}
}
