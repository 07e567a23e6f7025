/*
 * News search screen that pages results from the presenter in blocks of 20, using the base
 * activity's encoded keyword and an optional oid taken from the intent. A new search or a
 * pull-to-refresh resets the page index and replaces the list; load-more appends the next page,
 * and the index advances only when a page returns items. While resumed, the screen registers with
 * KeyWordUtil under its start time so result titles get highlighted, and it unregisters in
 * onDestroy. A keyword passed in the intent fills the input and starts a search after a short
 * delay.
 */
package com.belvalin.mvp.ui.search;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.belvalin.cache.NewsPreloader;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;

import java.util.List;

public class NewsSearchActivity extends BaseSearchActivity {
    private SearchFragment searchFragment;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Count of non-empty pages loaded since the last new search or refresh; it sets the next
     * request's offset.
     */
    private int pageIndex = 0;
    private String oid;
    /**
     * Set once on the first resume and used as this screen's key in KeyWordUtil, so later resumes
     * reuse the same entry.
     */
    private long searchStartTime = 0;

    @Override
    protected void searchKeyword(String keyword) {
        // Clearing the processed-items set lets titles of the new results be highlighted again.
        KeyWordUtil.clearCurrentItems();
        pageIndex = 0;
        if (searchFragment != null) {
            searchFragment.showLoading();
        }
        fetchNews(true, false);
    }

    private void fetchNews(boolean refresh, boolean loadmore) {
        final int pageSize = 20;
        // Offset is pages times 20; after two loaded pages, pageIndex 2 requests offset 40.
        final int offset = pageIndex * pageSize;
        // The refresh and load-more flags are passed to the presenter, which are expected to come
        // back in onResultPage to choose between replacing and appending.
        presenter.setIsRefresh(refresh);
        presenter.setIsLoadMore(loadmore);
        presenter.fetchNewsWithWords(keyword, oid, null, String.valueOf(pageSize), String.valueOf(offset));
    }

    @Override
    public void onResultPage(List result, boolean isRefresh, boolean isLoadMore) {
        super.onResultPage(result, isRefresh, isLoadMore);
        if (isRefresh && searchFragment != null) {
            searchFragment.onRefreshComplete();
        }
        if (isLoadMore && searchFragment != null) {
            searchFragment.onLoadMoreComplete();
        }
        NewsPreloader.getInstance().flushLater();
        if (searchFragment != null) {
            searchFragment.hideLoading();
            NewsItemAdapter adapter = searchFragment.getAdapter();
            if (adapter != null) {
                // A refresh or first page replaces the list; only a load-more keeps existing
                // items.
                if (!isLoadMore) {
                    adapter.clearItems();
                }
                // An empty or null page adds nothing and leaves pageIndex unchanged, so the next
                // load-more asks for the same offset.
                if (CollectionUtils.isNotEmpty(result)) {
                    adapter.appendItems(result);
                    pageIndex++;
                }
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        // The source is set on every call, including when the existing fragment is reused.
        searchFragment.setSource(newsSource);
        return searchFragment;
    }

    @Override
    protected void clearResults() {
        NewsItemAdapter adapter = searchFragment.getAdapter();
        if(adapter != null){
            adapter.clearItems();
        }
    }

    @Override
    protected void cancelSearch() {
        // Cancels the request by the current encoded keyword, then stops both the loading view and
        // any pull-to-refresh spinner.
        presenter.cancelFetchNewsWithWords(keyword);
        if (searchFragment != null) {
            searchFragment.hideLoading();
            if (searchFragment.getRecyclerView().isRefreshing()) {
                searchFragment.getRecyclerView().setRefreshing(false);
            }
        }
    }

    @Override
    protected void readIntentExtras() {
        String word = getIntent().getStringExtra("key_word");
        if (!TextUtils.isEmpty(word)) {
            // The intent's plain word is encoded into keyword, while the input shows the plain
            // word.
            keyword = encodeKeyword(word);
            oid = getIntent().getStringExtra("oid");
            searchInput.setText(word);
            // Puts the cursor after the filled-in word.
            searchInput.setSelection(word.length());
            // The search starts 500 ms later; onDestroy removes pending callbacks so it never runs
            // after the screen is destroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchKeyword(keyword);
                }
            }, 500);
        } else {
            setSoftInputVisible();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed intent search if it has not run yet, then unregisters this screen's
        // key.
        handler.removeCallbacksAndMessages(null);
        KeyWordUtil.setActiveSearch(searchStartTime, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Zero means not yet set, so the key is fixed on the first resume only.
        if(searchStartTime == 0){
            searchStartTime = System.currentTimeMillis();
        }
        // Re-registering on each resume points KeyWordUtil's shared list back at this screen's
        // items.
        KeyWordUtil.setActiveSearch(searchStartTime, true);
        super.onResume();
    }

    public static class SearchFragment extends BaseNewsListFragment {
        @Override
        public void onRefresh() {
            // The processed set is cleared even when the fragment is detached and no fetch
            // follows.
            KeyWordUtil.clearCurrentItems();
            if (isDetached()) {
                return;
            }
            /* Fetch refine data from server after user pull down list view.*/
            if (DeviceUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                ((NewsSearchActivity) getActivity()).pageIndex = 0;
                ((NewsSearchActivity) getActivity()).fetchNews(true, false);
            } else {
                // no network toast, and stop refreshing.
                ToastUtils.showShortToast(getActivity(), R.string.eu);
                // With no network, only the spinner is stopped; page index and list stay as they
                // were.
                onRefreshComplete();
            }
        }

        @Override
        protected void initContent() {
            // The fragment gets a plain NewsListPresenter; search requests themselves go through
            // the host activity's presenter.
            presenter = new NewsListPresenter();
        }

        @Override
        protected void reportVisibleRange(LinearLayoutManager layoutManager) {
            // Do not need this in the search list.
        }

        @Override
        protected void initAdapter() {
            super.initAdapter();
            adapter.setShowDivider(true);
            // Rows get a divider and top padding, and the adapter is disabled for this list.
            adapter.setTopPadding(4);
            adapter.setEnabled(false);
        }

        @Override
        public void loadMore() {
            if (isDetached()) {
                return;
            }
            // The next page uses the current pageIndex; after one 20-item page it is 1, giving
            // offset 20.
            super.loadMore();
            // Fetch the next page from server.
            if (DeviceUtils.isNetworkConnected(getActivity().getApplicationContext())) {
                ((NewsSearchActivity) getActivity()).fetchNews(false, true);
            } else {
                // no network toast, and stop loading more.
                ToastUtils.showShortToast(getActivity(), R.string.eu);
                // With no network, the load-more indicator is stopped without requesting a page.
                onLoadMoreComplete();
            }
        }

        @Override
        protected void showPlaceHolder() {
            // No placeholder in the search list.
        }


    }
}
