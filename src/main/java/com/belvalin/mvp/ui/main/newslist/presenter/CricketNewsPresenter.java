/*
 * Presenter for a cricket list: when a network is available it also asks the channel API for
 * cricket activity, and the list that comes back is handed straight to the view, while the
 * parent's showNews still runs on every call. It requires more than one listed item before the
 * placeholder is inserted.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ChannelApi;

import java.util.List;

public class CricketNewsPresenter extends NewsListPresenter {
   @Override
    protected boolean isAboveThreshold(int newsListSize) {
        return newsListSize > 1;
    }

    ChannelApi newsSource = ApiFactory.createChannelApi();
    EventHandler newsListener = new EventHandler() {
        @Override
        public void handle(ApiError error, Object data) {
            deliverNews(error, (List) data);
        }

        public void deliverNews(ApiError error, List news) {

            // A detached view or a null result drops the response without error.
            if (getView() == null || news == null) {
                return;
            }
            ((NewsListView) getView()).showNews(news);
        }
    };

    @Override
    public void showNews(String category, boolean refresh) {
        if (hasNetwork()) {
            newsSource.fetchCricketActivity(newsListener);
        }
        // Runs whether or not the cricket request was made.
        super.showNews(category, refresh);
    }

}
