/*
 * Builds an AppInfo from a JSON object, returning null unless the object exists and has a
 * "version" key; absent optional keys fall back to empty strings, zero or false.
 */
package com.belvalin.api.parse;

import com.belvalin.beans.AppInfo;

import org.json.JSONObject;

public class AppInfoParser {

	public AppInfo parseAppInfo(JSONObject json) {
		AppInfo info = null;
		if (null != json && json.has("version")) {
			String version = json.optString("version", "");
			info = new AppInfo(version);
			// name and appName share one value, which falls back to the version string when "desc"
			// is absent.
			info.name = info.appName = json.optString("desc", version);
			info.downloadUrl = info.marketUrl = json.optString("url", "");
			info.versionCode = json.optInt("vcode", 0);
			info.apkSize = json.optInt("apk_size", 0);
			info.direct = json.optBoolean("direct", false);
			info.packageName = json.optString("package");
		}

		return info;
	}
}
