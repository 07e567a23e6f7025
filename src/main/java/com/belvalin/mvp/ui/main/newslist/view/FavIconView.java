/*
 * View callback that updates a favourite icon at a list position.
 */
package com.belvalin.mvp.ui.main.newslist.view;

import com.simple.mvp.MvpView;

/**
 * 喜欢的图标。
 */

public  interface FavIconView extends MvpView {
    void onChangeFavIcon(boolean like,int position,boolean animation) ;
}
