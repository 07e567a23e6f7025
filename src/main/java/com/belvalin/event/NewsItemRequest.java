package com.belvalin.event;

import com.belvalin.beans.NewsItem;

public class NewsItemRequest {
	public NewsItem newsItem;
	/**
	 * -1 means no index set; forItemAt assigns it.
	 */
	public int index = -1;
	public int position;

	public NewsItemRequest(NewsItem newsItem) {
		this.newsItem = newsItem;
	}

	public static NewsItemRequest forItem(NewsItem newsItem) {
		return new NewsItemRequest(newsItem);
	}

	/**
	 * The second argument is the kind of change, read by receivers as index.
	 */
	public static NewsItemRequest forItemAt(NewsItem newsItem, int position) {
		NewsItemRequest request = new NewsItemRequest(newsItem);
		request.index = position;
		return request;
	}
}
