/*
 * Fetches one media's articles a page at a time and passes each answer, with any error ignored and
 * the list possibly null, to the attached MediaNewsView.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.view.MediaNewsView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;

import java.util.List;

/**
 * This class allow you get network data to refresh presenter view
 * 
 */
public class SubscribeNewsPresenter extends BasePresenter {

    /**
     * Static, so every instance shares one MediaApi created when the class loads.
     */
    static MediaApi dataService = ApiFactory.createMediaApi();

    /**
     * Callers pass an empty lastNewsId on refresh and the last listed item's id when loading more.
     */
    public void fetchNewsFromSpecificMedia(String mediaId, String lastNewsId) {
        dataService.getMediaArticles(mediaId, lastNewsId, new EventHandler<List>() {
            @Override
            public void handle(ApiError error, List object) {
                handleResult(error, object);
            }

            public void handleResult(ApiError error, List newsItems) {
                if (getView() != null) {
                    ((MediaNewsView) getView()).showMediaNews(newsItems);
                }
            }
        });
    }
}
