package com.belvalin.event;

import com.belvalin.beans.NewsItem;

public class NewsItemRequest {
	public NewsItem newsItem;
	/**
	 * -1 means no index set; neither factory assigns it.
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
	 * Only this factory sets position; forItem leaves it 0.
	 */
	public static NewsItemRequest forItemAt(NewsItem newsItem, int position) {
		NewsItemRequest request = new NewsItemRequest(newsItem);
		request.position = position;
		return request;
	}
}
