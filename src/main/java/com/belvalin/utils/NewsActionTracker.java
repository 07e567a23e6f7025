package com.belvalin.utils;

import android.content.Context;
import android.content.Intent;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;

/**
 * Opens a news item that was tapped in a list, on the screen for its kind, and tells that screen
 * where the tap came from ("news_source") and at which position ("list_pos").
 */
public final class NewsActionTracker {

    private static final NewsActionTracker INSTANCE = new NewsActionTracker();

    private NewsActionTracker() {
    }

    public static NewsActionTracker getInstance() {
        return INSTANCE;
    }

    public void onNewsClicked(Context context, int position, NewsItem newsItem, String source) {
        // A null context or item opens nothing.
        if (context == null || newsItem == null) {
            return;
        }
        // The item itself goes through NewsItemResolver, not the intent, and is posted before the
        // screen starts.
        NewsItemResolver.postNewsItem(newsItem);
        Intent intent = new Intent();
        if (newsItem.isVideo()) {
            // Videos play in the YouTube player where the app is installed, in a web page otherwise.
            intent.setClass(context, DeviceUtils.isYoutubeInstalled(context)
                    ? VideoDetailActivity.class : WebVideoDetailActivity.class);
        } else {
            intent.setClass(context, NewsDetailActivity.class);
        }
        intent.putExtra("news_source", source);
        intent.putExtra("list_pos", position);
        // No FLAG_ACTIVITY_NEW_TASK is set, so context should be an activity; Android may refuse
        // this start from other contexts.
        context.startActivity(intent);
    }
}
