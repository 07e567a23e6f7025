/*
 * Bundles the like, report, favorite and share presenters behind one presenter for a news detail
 * list view, forwarding each call to the matching one. Attaching and detaching fan out to all four
 * with the same context and view, so they share one lifecycle.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.Context;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailListView;
import com.simple.mvp.MvpView;

public class NewsActionPresenter extends BasePresenter {

    private LikePresenter likePresenter = new LikePresenter();
    private ReportPresenter reportPresenter = new ReportPresenter();
    private FavoritePresenter favoritePresenter = new FavoritePresenter();
    private SharePresenter sharePresenter = new SharePresenter();


    /**
     * The same view must also implement the types the sub-presenters cast it to, such as
     * LikeIconView and FavIconView.
     */
    public void attach(Context context, NewsDetailListView view) {
        super.attach(context, view);
        likePresenter.attach(context, view);
        reportPresenter.attach(context, view);
        favoritePresenter.attach(context, view);
        sharePresenter.attach(context, view);
    }

    @Override
    public void attach(Context context, MvpView view) {
        // Any MvpView that is not a NewsDetailListView makes this cast throw ClassCastException.
        attach(context, (NewsDetailListView) view);
    }

    @Override
    public void detach() {
        super.detach();
        likePresenter.detach();
        reportPresenter.detach();
        // Detaching the favorite presenter also writes its pending offline favorites to the draft
        // table.
        favoritePresenter.detach();
        sharePresenter.detach();
    }

    public void doFavorite(NewsItem item, NewsReadRecord dataRecord, boolean sendEvent) {
        favoritePresenter.doFavorite(item, dataRecord, sendEvent);
    }

    public void doFavoriteWithNewItem(NewsItem item, boolean sendEvent) {
        // Builds a fresh read record with progress 1.0 from the item instead of taking one.
        favoritePresenter.doFavorite(item, sendEvent);
    }


    public void doLike(NewsItem item, boolean sendEvent) {
        likePresenter.doLike(item, sendEvent);
    }

    public void report(NewsReadRecord record, CardListener listener) {
        reportPresenter.doReport(record, listener);
    }


    /**
     * if this article liked , need refresh likes expandIcon
     * @param newsId is liked need refresh icon
     */
    public void isLikeNews(String newsId) {
        likePresenter.isLikeNews(newsId);
    }


    public void isNewsFavorited(String newsId, String fileId, boolean sendEvent) {
        favoritePresenter.isNewsFavorited(newsId, fileId, sendEvent);
    }

    public void shareToMorePlatforms(NewsItem item) {
        sharePresenter.showCustomShareDialog(item);
    }

    public void sendShareStatistics(NewsItem item) {
        sharePresenter.sendShareStatistics(item);
    }


}
