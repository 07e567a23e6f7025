package com.belvalin.mvp.ui.favorite.presenter;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ActionListener;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.BaseNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.network.ApiError;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites list: the ones kept on the device first, then the user's favourites on the server
 * (newest first, paged by fav_id, which the parser keeps in NewsItem.extra).
 */
public class FavNewsPresenter extends BaseNewsPresenter {

    private FavoriteApi favoriteApi = ApiFactory.createFavoriteApi();

    /** fav_id of the last server favourite listed, the key for the next page. */
    private String lastFavTag;

    public FavNewsPresenter() {
        removeExistEnabled = true;
    }

    private NewsListView listView() {
        return (NewsListView) getView();
    }

    /**
     * Shows the favourites kept on the device, then asks the view to fetch the server's.
     */
    public void loadFavoriteNews() {
        NewsPresenter.getInstance().loadFavorites(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // If the view went away while the device read ran, the result is dropped.
                if (getView() == null) {
                    return;
                }
                List list = (List) result;
                if (CollectionUtils.isNotEmpty(list)) {
                    // The loading skeletons go before the favourites come in.
                    getDataSource().resetIfPlaceholders();
                    appendNewsList(new ArrayList(list));
                    listView().hideLoading();
                    listView().onNewsLoaded();
                }
                // Runs even when nothing is kept on the device, so server favourites always load.
                listView().fetchNews();
            }
        });
    }

    /**
     * The server's favourites come first, in its order; device-only ones stay after them.
     */
    public void fetchFromServer() {
        if (getView() == null) {
            return;
        }
        listView().onRefreshStart();
        favoriteApi.getFavorites(new ActionListener<List>() {
            @Override
            public void handle(ApiError error, List list) {
                if (getView() == null) {
                    return;
                }
                NewsItemAdapter adapter = listView().getAdapter();
                // A null list, as on a failed request, leaves what is shown untouched. The error
                // is reported below.
                if (list != null && adapter != null) {
                    adapter.resetIfPlaceholders();
                    // Marked and saved before being listed.
                    markFavored(list);
                    // An empty page clears the tag, so loadOlderNewsFromServer stops asking for
                    // more.
                    lastFavTag = list.isEmpty() ? null : ((NewsItem) list.get(list.size() - 1)).extra;
                    List localOnly = new ArrayList(adapter.getItems());
                    // Matching uses the items' equals. Example: listed [A, B, C] and server [C, D]
                    // end as [C, D, A, B].
                    localOnly.removeAll(list);
                    adapter.clearItems();
                    adapter.addItems(list);
                    adapter.addItems(localOnly);
                }
                listView().onRefreshComplete();
                // Checked after the merge, so the empty state shows only when neither source had
                // any favourite.
                if (adapter != null && adapter.getItemCount() == 0) {
                    listView().showEmpty();
                } else {
                    listView().hideLoading();
                }
                showError(error);
            }
        });
    }

    /**
     * Loads the page of server favourites older than the last one listed.
     */
    public void loadOlderNewsFromServer() {
        NewsItemAdapter adapter = getView() == null ? null : listView().getAdapter();
        // Without an adapter or a tag there is no next page, and load-more ends at once.
        String tag = adapter == null ? null : lastFavTag;
        if (tag == null || tag.length() == 0) {
            if (getView() != null) {
                listView().onLoadMoreComplete();
            }
            return;
        }
        favoriteApi.getFavoritesByTag(tag, new ActionListener<List>() {
            @Override
            public void handle(ApiError error, List list) {
                if (getView() == null) {
                    return;
                }
                // A null or empty page leaves lastFavTag as it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    markFavored(list);
                    lastFavTag = ((NewsItem) list.get(list.size() - 1)).extra;
                    appendNewsList(list);
                }
                listView().onLoadMoreComplete();
                showError(error);
            }
        });
    }

    /**
     * Server favourites are kept on the device too, where the screens check the favourite state.
     */
    private static void markFavored(List list) {
        for (Object item : list) {
            ((NewsItem) item).top = true;
            NewsPresenter.getInstance().saveNews((NewsItem) item);
        }
    }
}
