/*
 * Wraps one NewsItem reference passed to the constructor.
 */
package com.belvalin.event;

import com.belvalin.beans.NewsItem;

public class NewsItemHolder {
	public NewsItem newsItem;

	public NewsItemHolder(NewsItem item) {
		this.newsItem = item;
	}
}
