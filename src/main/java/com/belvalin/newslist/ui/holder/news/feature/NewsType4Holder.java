package com.belvalin.newslist.ui.holder.news.feature;

import android.view.View;

import com.belvalin.ui.holder.news.NewsItemHolder;

/**
 * The "read up to here, tap to refresh" divider (type 4) that sits between a refresh's new items
 * and the ones shown before: its title only; a tap goes to the list's click listener, which
 * starts a refresh.
 */
public class NewsType4Holder extends NewsItemHolder {

    /**
     * Adds nothing to NewsItemHolder. Title binding and tap handling are inherited.
     */
    public NewsType4Holder(View view) {
        super(view);
    }
}
