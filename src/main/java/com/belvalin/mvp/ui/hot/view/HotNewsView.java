/*
 * Receives hot news lists; online tells network results from cached ones.
 */
package com.belvalin.mvp.ui.hot.view;

import com.simple.mvp.MvpView;

import java.util.List;

public interface HotNewsView extends MvpView {
    void showHotNews(List newsItems, boolean online);
}
