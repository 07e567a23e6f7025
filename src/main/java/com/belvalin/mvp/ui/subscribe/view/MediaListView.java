/*
 * View contract that MediaListPresenter calls with fetched media lists or an empty state.
 */
package com.belvalin.mvp.ui.subscribe.view;

import com.simple.mvp.MvpView;

import java.util.List;

public interface MediaListView extends MvpView {
	void showMediaList(List mediaList);

	void showEmpty();
}
