/*
 * View contract that receives each page of a media's articles from SubscribeNewsPresenter.
 */
package com.belvalin.mvp.ui.subscribe.view;

import com.simple.mvp.MvpView;

import java.util.List;

public interface MediaNewsView extends MvpView {
	/**
	 * 显示媒体新闻内容
	 */
	void showMediaNews(List mediaList);
}
