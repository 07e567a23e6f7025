/*
 * Hands a news item to the detail screen, either through a sticky event-bus message or through the
 * launch intent's extras.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsItemRequest;

import de.greenrobot.event.EventBus;

public class NewsItemResolver {
    // Prefers the item handed over through the event bus, falls back to the intent extras.
    public static NewsItem getNewsItem(Intent intent) {
        // Removing the sticky event consumes it, so a later call falls back to its own intent
        // instead of reusing this item.
        NewsItemRequest request = (NewsItemRequest) EventBus.getDefault().removeStickyEvent(NewsItemRequest.class);
        NewsItem newsItem = request == null ? null : request.newsItem;
        if (newsItem == null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("news")) {
                // The bundle needs NewsItem's class loader to unmarshal the parcelable.
                extras.setClassLoader(NewsItem.class.getClassLoader());
                newsItem = extras.getParcelable("news");
            }
        }
        return newsItem;
    }

    public static void postNewsItem(NewsItem newsItem) {
        // The event is sticky, so it must be posted before the detail screen calls getNewsItem,
        // and it stays until that call removes it.
        EventBus.getDefault().postSticky(NewsItemRequest.forItem(newsItem));
    }
}
