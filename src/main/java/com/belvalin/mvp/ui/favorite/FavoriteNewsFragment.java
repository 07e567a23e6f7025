/*
 * Adapts the shared news list for favorites. A FavNewsPresenter loads saved items, fetches from
 * the server and pages in older ones, while the fragment keeps its adapter in step with
 * NewsItemRequest events. Index 4 inserts an item at the top and index 5 removes it. Indexes 9, 6,
 * 2 and 3 copy fields onto a matching item already in the list. After each completed refresh, the
 * fragment may schedule the tips dialog.
 */
package com.belvalin.mvp.ui.favorite;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.share.PulseImageDialog;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.mvp.ui.favorite.presenter.FavNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;

public class FavoriteNewsFragment extends BaseNewsListFragment {

    // Shows the tips dialog once, after a delay, when more than one favorite is listed.
    private void attachPresenterDelayed() {
        // All three must hold: at least two items are listed, the tip is not yet marked shown, and
        // this fragment has not yet created a dialog.
        if (adapter.getItems().size() > 1
                && !TipsConfig.getInstance().isTipsShown()
                && ratingDialog == null)
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the 3000 ms delay the activity may be gone or finishing, so the dialog
                    // is shown only while it is alive. The tip is marked shown only when the
                    // dialog actually appears.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ratingDialog = new PulseImageDialog(getActivity());
                        ratingDialog.show();
                        TipsConfig.getInstance().markTipsShown();
                    }
                }
            }, 3000);
    }

    private PulseImageDialog ratingDialog;

    /**
     * Returns the base presenter cast to FavNewsPresenter, which is the type initContent assigns.
     * It must not be called before initContent.
     */
    private FavNewsPresenter isYoutubeCategory() {
        return (FavNewsPresenter) presenter;
    }

    @Override
    public void fetchNews() {
        super.fetchNews();
        isYoutubeCategory().fetchFromServer();
    }

    @Override
    protected void onItemEvent(final NewsItemRequest event, int itemUniqueId) {
        // Index 4 with an item puts it first, unless the adapter already contains it, so a
        // repeated event adds no duplicate.
        if (event.index == 4 && event.newsItem != null) {
            NewsItem item = event.newsItem;
            if (!adapter.getItems().contains(item)) {
                adapter.addItemFirst(event.newsItem);
            }
        } else {
            // Any other event looks up the item's position. A negative index means it is not
            // listed, and only index 5 with a found position removes it.
            int index = updateItemIndex(event.newsItem);
            if (event.index == 5 && index >= 0) {
                adapter.removeItemAt(index);
            }
        }
    }

    @Override
    protected void initContent() {
        presenter = new FavNewsPresenter();
        presenter.attach(getActivity(), this);
    }

    @Override
    protected void tryRefresh() {
        super.tryRefresh();
        // After the base refresh, the saved favorites are reloaded through the presenter.
        isYoutubeCategory().loadFavoriteNews();
    }

    @Override
    public String getSource() {
        return "favorite";
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        adapter.setShowDivider(true);
        adapter.setTopPadding(4);
        adapter.setEnabled(false);
    }

    @Override
    public void loadMore() {
        super.loadMore();
        isYoutubeCategory().loadOlderNewsFromServer();
    }

    @Override
    public void onEventMainThread(NewsItemRequest event) {
        super.onEventMainThread(event);
        switch (event.index) {
            // Index 9 replaces the item's json and marks it top, but does not call
            // adapter.refresh, unlike cases 6, 2 and 3.
            case 9: {
                NewsItem item = findItem(event.newsItem);
                if (item != null) {
                    item.json = event.newsItem.json;
                    item.top = true;
                }
            }
            break;
            case 6:
            case 2:
            case 3: {
                // Only index, hot and rank are copied onto the listed item, and the adapter is
                // then redrawn. Items not in the list are ignored.
                NewsItem item = findItem(event.newsItem);
                if (item != null) {
                    item.index = event.newsItem.index;
                    item.hot = event.newsItem.hot;
                    item.rank = event.newsItem.rank;
                    adapter.refresh();
                }
            }
            break;
            case 4:
            case 5:
                // Insert and remove are handled by onItemEvent. The -1 passed as the unique id is
                // never read there.
                onItemEvent(event, -1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // This check runs after every completed refresh, so the tip can first appear once the list
        // grows past one item.
        attachPresenterDelayed();
    }
}
