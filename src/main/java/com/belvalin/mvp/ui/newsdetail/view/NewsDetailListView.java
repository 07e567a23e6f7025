/*
 * Groups the FavIconView and LikeIconView contracts into one view type with no members of its own.
 */
package com.belvalin.mvp.ui.newsdetail.view;

import com.belvalin.mvp.ui.main.newslist.view.FavIconView;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;

public interface NewsDetailListView extends FavIconView, LikeIconView {
}
