/*
 * Loads media lists from MediaApi and hands them to the attached MediaListView, and keeps a local
 * table of media through CacheTablePresenter. Each network callback checks getView, so answers
 * that arrive after detach are dropped.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.base.CacheTablePresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.simple.database.listener.ResultCallback;

import java.util.List;

/**
 * 获取媒体列表配置
 * 
 * <br>
 * This class allow you get or update network data to refresh presenter view
 * 
 */
public class MediaListPresenter extends BasePresenter {
	MediaApi dataService = ApiFactory.createMediaApi();
	CacheTablePresenter mediaStorage = new CacheTablePresenter();

	public void clearMediaList() {
		mediaStorage.clearTable();
	}

	// 获取标签媒体列表
	public void fetchMediaList(String tag) {
		// The error is not inspected here: the list, possibly null, is always passed to
		// showMediaList.
		dataService.getMediasByTag(tag, new EventHandler<List>() {
			@Override
			public void handle(ApiError error, List object) {
				handleMedias(error, object);
			}

			public void handleMedias(ApiError error, List mediaList) {
				if (getView() != null) {
					((MediaListView) getView()).showMediaList(mediaList);
				}
			}
		});
	}

	// 获取订阅的媒体列表
	public void fetchSubscribedMediaList(final int page) {
		dataService.getSubscribedMedias(page, new EventHandler<List>() {
			@Override
			public void handle(ApiError error, List object) {
				handleSubscribedMedias(error, object);
			}

			public void handleSubscribedMedias(ApiError error, List mediaList) {
				if (getView() != null) {
					// There are three outcomes. An error with no list shows a null list. Page 1
					// answered with an empty list shows the empty view. Anything else, such as an
					// empty page 2 or an error that still carries a list, goes to showMediaList.
					if (error != null && mediaList == null) {
						// error
						((MediaListView) getView()).showMediaList(null);
					} else if (page == 1 && mediaList != null && mediaList.size() <= 0) {
						((MediaListView) getView()).showEmpty();
					} else {
						((MediaListView) getView()).showMediaList(mediaList);
					}
				}
			}
		});
	}

	public void getAllMediaList(final ResultCallback callback) {
		// Reads the cached rows and passes the list unchanged to the caller's callback.
		mediaStorage.loadAll(new ResultCallback<List>() {
			@Override
			public void onResult(List object) {
				handleResult(object);
			}

			public void handleResult(List mediaList) {
				callback.onResult(mediaList);
			}
		});
	}

	public void saveAllMediaList(List list) {
		mediaStorage.saveAll(list);
	}

}
