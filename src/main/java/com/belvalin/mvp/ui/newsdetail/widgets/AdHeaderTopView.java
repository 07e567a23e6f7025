/*
 * Variant of the detail-page ad header that takes its ads from the title pool and builds the ad
 * view with the size flag set to true; all loading and cleanup come from AdHeaderView.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.View;

import com.belvalin.ad.dispatch.AdLoaderDispatcher;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.beans.NewsItem;

public class AdHeaderTopView extends AdHeaderView {
    public AdHeaderTopView(Context context) {
        super(context);
    }

    @Override
    protected View createAdView(Context context, NewsItem newsItem) {
        return AdViewFactory.createAdViewBySize(context, newsItem, true);
    }

    @Override
    protected AdLoaderDispatcher createAdPresenter(Context context) {
        return AdLoaderDispatcher.createDetailTitlePool(context, this);
    }
}
