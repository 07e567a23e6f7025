/*
 * Maps one image JSON object to an ImageItem plus a thumbnail ImageItem. The thumbnail reads its
 * own url and size from the thumb keys but copies the parent's local path and caption. Those two
 * are therefore read back only after they have been set on the parent.
 */
package com.belvalin.api.parse;

import com.belvalin.beans.ImageItem;

import org.json.JSONObject;

public class ImageParser {

	public ImageItem parseImage(JSONObject json) {
		ImageItem image = new ImageItem();
		image.url = json.optString("origin");
		image.setLocalPath(json.optString("source"));
		image.width = json.optInt("width");
		image.height = json.optInt("height");
		image.caption = json.optString("desc", "");
		image.thumbnail = new ImageItem();
		image.thumbnail.url = json.optString("thumb");
		image.thumbnail.width = json.optInt("thumb_width");
		image.thumbnail.height = json.optInt("thumb_height");
		image.thumbnail.setLocalPath(image.getLocalPath());
		image.thumbnail.caption = image.caption;
		image.extension = json.optString("type");
		return image;
	}
}
