/*
 * View callback that updates the like icon for a specific news item.
 */
package com.belvalin.mvp.ui.main.newslist.view;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.MvpView;

/**
 * 喜欢的图标。
 */

public  interface LikeIconView extends MvpView {
    void onChangeLikeIcon(NewsItem item,boolean like,boolean animation) ;
}
