/*
 * An article header that holds two pooled web views, a quick view and an origin view, and switches
 * between them. setNewsItem builds the title and subscribe rows, the top ad, both web views and
 * then the main views. bindNewsItem rebinds all of these and recomputes subscribe visibility.
 * quickViewStatus records which web view is active: onPageShown clears it and shows the origin
 * view, onPageHidden sets it and returns to the quick view, and toggleWebView applies it to both.
 * recycle releases both web views after the base teardown.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.utils.WebViewPool;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;

public class NormalNewsHeader extends DetailHeaderView {
    private QuickView quickView;
    private OriginNewsView originView;
    private boolean quickViewStatus = true;

    public NormalNewsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalNewsHeader(Context context) {
        super(context);
    }

    /**
     * Items whose type equals 11 are kept out of the subscribe row and out of the subscribe-view
     * refresh.
     */
    private boolean isSpecialType() {
        return newsItem.type == 11;
    }

    /**
     * This is true only for items that are not playable and not type 11, while the quick view is
     * active.
     */
    private boolean canShowSubscribe() {
        return !newsItem.isPlayable() && !isSpecialType() && quickViewStatus;
    }

    /**
     * relatedView stays null until it is inflated and quickView is cleared by recycle, so both are
     * checked.
     */
    private void hideAllViews() {
        titleView.setVisibility(View.GONE);
        subscribeView.setVisibility(View.GONE);
        likeView.setVisibility(View.GONE);
        if (relatedView != null) {
            relatedView.setVisibility(View.GONE);
        }
        adView.setVisibility(View.GONE);
        noCommentView.setVisibility(View.GONE);
        originView.setVisibility(GONE);
        if (quickView != null) {
            quickView.setVisibility(View.GONE);
        }
    }

    private void updateSubscribeVisibility() {
        if (canShowSubscribe()) {
            subscribeView.setVisibility(View.VISIBLE);
        } else {
            // This branch runs when canShowSubscribe is false. Items with a null liked value that
            // are not type 11 first let the subscribe view refresh its own state.
            if (newsItem.liked == null && !isSpecialType()) {
                subscribeView.updateSubscribeVisibility();
            }
            // This test repeats the conditions of canShowSubscribe.
            if (quickViewStatus && !newsItem.isPlayable() && !isSpecialType()) {
                subscribeView.setVisibility(View.VISIBLE);
            } else {
                subscribeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setNewsItem(NewsItem newsItem) {
        super.setNewsItem(newsItem);
        addTitleAndSubscribe();
        addTopAd();
        addExtraViews();
        addMainViews();
    }

    @Override
    public void bindNewsItem(NewsItem newsItem) {
        super.bindNewsItem(newsItem);
        // this.newsItem, which super has just set to the argument, goes to both web views.
        quickView.setNewsItem(this.newsItem);
        originView.setNewsItem(this.newsItem);
        updateSubscribeVisibility();
    }

    @Override
    protected void addExtraViews() {
        // Both views come from WebViewPool and are added origin first, then quick view. recycle
        // calls release on each.
        originView = WebViewPool.getOriginView();
        originView.setNewsItem(newsItem);
        originView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(originView);

        quickView = WebViewPool.getQuickView();
        quickView.setNewsItem(newsItem);
        quickView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(quickView);
    }

    @Override
    public void showNoComment() {
        super.showNoComment();
        // After the base error state, every child is hidden, and only the quick view is shown
        // again, in its render-failed state.
        hideAllViews();
        if (quickView != null) {
            quickView.setVisibility(View.VISIBLE);
            quickView.renderNewsFailed();
        }
    }

    @Override
    public QuickView getDetailQuickView() {
        return quickView;
    }

    @Override
    public OriginNewsView getOriginWebDetailView() {
        return originView;
    }

    @Override
    public void restoreViews() {
        // Topics keep the title hidden, and the subscribe row follows updateSubscribeVisibility.
        if (!newsItem.isTopic()) {
            titleView.setVisibility(View.VISIBLE);
        }
        updateSubscribeVisibility();
    }

    /**
     * Returns to quick-view mode. The title shows only when it has text and the item is not a
     * topic. The origin view is hidden and paused, and the quick view is shown and resumed. The
     * flag is set before subscribe visibility is recomputed because that computation reads it.
     */
    @Override
    public void onPageHidden() {
        if (!TextUtils.isEmpty(titleView.getText()) && !newsItem.isTopic()) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        originView.setVisibility(GONE);
        originView.onPause();
        if (quickView != null) {
            quickView.setVisibility(View.VISIBLE);
            quickView.onResume();
        }
        quickViewStatus = true;
        updateSubscribeVisibility();
    }

    /**
     * Enters origin mode: the title and subscribe rows are hidden and the origin view is shown and
     * resumed. The quick view's visibility is left as it is, and toggleWebView applies the flag to
     * both views.
     */
    @Override
    public void onPageShown() {
        titleView.setVisibility(View.GONE);
        subscribeView.setVisibility(View.GONE);
        originView.setVisibility(View.VISIBLE);
        originView.onResume();
        quickViewStatus = false;
    }

    /**
     * Only the flag is recorded. Visibility changes wait for toggleWebView or
     * updateSubscribeVisibility.
     */
    @Override
    public void setQuickViewStatus(boolean b) {
        quickViewStatus = b;
    }

    @Override
    public void showLikeAndAd() {
        // This undoes hideAllViews for the like row and the ad only.
        likeView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void toggleWebView() {
        if (quickViewStatus) {
            if (quickView != null) {
                quickView.setVisibility(View.VISIBLE);
            }
            originView.setVisibility(GONE);
        } else {
            originView.setVisibility(View.VISIBLE);
            if (quickView != null) {
                quickView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void recycle() {
        // The base teardown runs first. The web views are then released and set to null so the
        // null-checked methods skip them.
        super.recycle();

        if (quickView != null) {
            quickView.release();
        }
        quickView = null;

        if (originView != null) {
            originView.release();
        }
        originView = null;
    }

    @Override
    public void setNewsActionListener(QuickView.NewsActionListener newsActionListener) {
        // The listener is dropped if it is set before addExtraViews or after recycle.
        if (quickView != null) {
            quickView.setNewsActionListener(newsActionListener);
        }
    }

    @Override
    public void setOriginWebListener(OriginNewsView.OriginWebListener originWebListener) {
        if (originView != null) {
            originView.setOriginWebListener(originWebListener);
        }
    }
}
