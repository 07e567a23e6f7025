package com.belvalin.newslist.ui.holder.news;

import android.view.View;

import com.belvalin.ui.holder.news.NewsItemHolder;

/**
 * Loading skeleton card (type 23) shown while the first page loads: grey blocks, no data, and
 * taps are ignored (NewsItemHolder.bindClick skips type 23).
 */
public class NewsType23Holder extends NewsItemHolder {

    /**
     * Adds nothing to NewsItemHolder. Binding and the type 23 tap skip are inherited.
     */
    public NewsType23Holder(View view) {
        super(view);
    }
}
