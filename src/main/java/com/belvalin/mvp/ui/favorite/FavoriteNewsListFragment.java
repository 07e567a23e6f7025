/*
 * Shows the current user's favorite news through the FavNewsPresenter created in createPresenter.
 * Initial data comes from loadFavoriteNews for the user's id, while refreshes and paging go to the
 * server. An item leaves the list when a NewsEvent with action 5 arrives and the item is found.
 */
package com.belvalin.mvp.ui.favorite;

import android.app.AlertDialog;

import com.belvalin.account.AccountManager;
import com.belvalin.events.NewsEvent;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.favorite.presenter.FavNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;

public class FavoriteNewsListFragment extends BaseNewsListFragment {

    final void showConfirmDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.az)
                .setPositiveButton(android.R.string.ok, new ConfirmListener(this, index))
                .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    final FavNewsPresenter getFavPresenter() {
        // The cast holds because createPresenter in this class stores a FavNewsPresenter.
        return (FavNewsPresenter) presenter;
    }

    private void loadFavorites() {
        String user = AccountManager.getInstance().getCurrentUser().id;
        getFavPresenter().loadFavoriteNews(user);
    }

    @Override
    public void fetchData() {
        super.fetchData();

        getFavPresenter().fetchFromServer();
    }

    @Override
    protected void removeItem(NewsEvent event, int newIndex) {
        // newIndex is not used here; the position comes from looking up the event's item. A
        // negative position means the item is not shown, so nothing is removed.
        int indexToRemove = findItemPosition(event.newsItem);
        if (event.action == 5) {
            if (indexToRemove >= 0) {
                adapter.remove(indexToRemove);
            }
        }
    }

    @Override
    public void loadMore() {
        super.loadMore();
        getFavPresenter().loadOlderNewsFromServer();
    }

    @Override
    protected void createPresenter() {
        presenter = new FavNewsPresenter();
        presenter.attach(getActivity(), this);
    }

    @Override
    protected void initData() {
        super.initData();
        loadFavorites();
    }

    @Override
    protected void bindAdapter() {
        super.bindAdapter();
        adapter.setItemListener(new ItemListener(this));
    }

    @Override
    public void onEventMainThread(NewsEvent event) {
        super.onEventMainThread(event);
        // After the base class handles the event, action 5 also drops the item here; -1 fills the
        // unused index argument.
        switch (event.action) {
            case 5:
                removeItem(event, -1);
                break;
            default:
                break;
        }
    }
}
