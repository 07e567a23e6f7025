/*
 * Screen contract for an article detail view. It adds refresh, celebration, comment, favourite and
 * like behaviour to a list of related articles, a share view and delivery of the loaded article.
 */
package com.belvalin.mvp.ui.newsdetail.view;

import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.view.RefreshView;

import java.util.List;

public interface NewsDetailView extends RefreshView, CelebrationView, CommentView, NewsDetailListView {
    /**
     * 关联文章
     * @param list 关联文章列表
     */
    void showRelativeNews(List list);

    /**
     * 获取分享view
     * @return 分享view
     */
    View getShareLayout();

    /**
     * Receives the article once its content has been fetched.
     */
    void onFetchedNewsContent(NewsItem item);
}
