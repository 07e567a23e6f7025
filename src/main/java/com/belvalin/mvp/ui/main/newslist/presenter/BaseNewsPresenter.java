/*
 * Keeps a news list view's adapter in step with loaded news: each incoming list is cut down in
 * place to the current category, optionally stripped of items already shown, then added at the top
 * or the bottom of the adapter. Before fresh news goes on top, one shared "no news" item may be
 * put at the head of the current items, and it is removed again if it ends up first. attach sets
 * newsCache and registers the font-size receiver that detach unregisters, so the cache and delete
 * methods depend on attach having run.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belvalin.lite.R;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.MediaEntry;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.CollectionUtils;
import com.simple.mvp.MvpView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseNewsPresenter extends BasePresenter {
    public static final String FONT_SIZE_CHANGE_ACTION = "com.belvalin.fontsize.change";
    /**
     * An empty category turns off filtering, since filterByCategory returns early on
     * TextUtils.isEmpty.
     */
    protected String category = "";

    /**
     * Called once from attach to fill newsCache; subclasses can override it to supply another
     * cache.
     */
    protected NewsPresenter2 getNewsCache() {
        return NewsPresenter2.newInstance();
    }

    /**
     * Removes non-matching items in place through the iterator and keeps null entries; for
     * example, with category "sports", channels [sports, tech, sports] become [sports, sports].
     */
    private void filterByCategory(List list) {
        if (list == null || list.size() == 0 || TextUtils.isEmpty(this.category)) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            NewsItem newsItem = (NewsItem) it.next();
            if (newsItem != null && !newsItem.channel.equals(this.category)) {
                it.remove();
            }
        }
    }

    protected NewsPresenter2 newsCache = null;
    protected volatile AtomicBoolean loadingFlag = new AtomicBoolean(false);

    /**
     * The count passed to showNewsCount is read after prepareNewsList has filtered and
     * de-duplicated the list in place, so it counts only the items that were actually added.
     */
    protected void onNewsLoaded(List list) {
        if (CollectionUtils.isNullOrEmpty(list) || getView() == null) {
            return;
        }
        prepareNewsList(list);
        NewsItem item = (NewsItem) ((NewsListView) getView()).getAdapter().getTopItem();
        if (item != null && item.hasComments) {
            ((NewsListView) getView()).onTopNewsUpdated();
        } else {
            ((NewsListView) getView()).showNewsCount(list.size());
        }
    }

    /**
     * Here i is the number of incoming items, so 0 adds nothing; every earlier copy of the shared
     * placeholder is removed first so at most one remains, and it is never added to an empty list.
     */
    protected void insertPlaceHolderAtTop(List list, int i) {
        if (i <= 0) {
            return;
        }
        NewsItem placeHolderItem = getPlaceHolderItem();
        while (list.contains(placeHolderItem)) {
            list.remove(placeHolderItem);
        }
        if (list.size() > 0) {
            list.add(0, placeHolderItem);
        }
    }

    /**
     * The receiver is registered with the local broadcast manager, so only in-app broadcasts of
     * FONT_SIZE_CHANGE_ACTION reach it.
     */
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        newsCache = getNewsCache();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(fontSizeReceiver, new IntentFilter(FONT_SIZE_CHANGE_ACTION));
    }

    @Override
    public void attach(Context context, MvpView view) {
        // The cast throws ClassCastException if the view is not a NewsListView.
        attach(context, (NewsListView) view);
    }

    protected NewsItemAdapter getDataSource() {
        return getView() == null ? null : ((NewsListView) getView()).getAdapter();
    }

    /**
     * Any font-size broadcast triggers a full adapter refresh; the intent's content is not read.
     */
    BroadcastReceiver fontSizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapter();
        }
    };

    protected void prepareNewsList(List list) {
        if (null == getView() || null == list) {
            return;
        }

        // The steps run in a fixed order: filter, drop duplicates against the current items,
        // decide on the placeholder using the size before the new items are added, then add them
        // at the top.
        filterByCategory(list);
        NewsItemAdapter adapter = ((NewsListView) getView()).getAdapter();
        List currentItems = adapter.getItems();

        removeExistNews(list, currentItems);
        // The base rule inserts the placeholder whenever at least one item is already listed;
        // subclasses can raise this threshold.
        if (isAboveThreshold(currentItems.size())) {
            insertPlaceHolderAtTop(currentItems, list.size());
        }
        adapter.addItemsAtTop(list);
        // type 4 marks the "no news" placeholder item
        if (currentItems.size() > 0 && ((NewsItem) currentItems.get(0)).type == 4) {
            // This catches a placeholder left in first place, for example when this round added
            // nothing above it.
            currentItems.remove(getPlaceHolderItem());
        }
    }

    protected NewsItem placeholderItem;

    /**
     * One instance is reused, so list.contains and list.remove can find it; its title, id and type
     * are set again on every call, with the title read from resources.
     */
    protected NewsItem getPlaceHolderItem() {
        if (placeholderItem == null) {
            placeholderItem = NewsItem.create();
        }
        placeholderItem.title = getString(R.string.no_news);
        placeholderItem.id = "no-id-mark";
        placeholderItem.type = 4;
        return placeholderItem;
    }

    /**
     * Unlike prepareNewsList, this adds at the bottom and never inserts the placeholder.
     */
    protected void appendNewsList(List list) {
        if (null == getView() || null == ((NewsListView) getView()).getAdapter()) {
            return;
        }

        filterByCategory(list);
        NewsItemAdapter adapter = ((NewsListView) getView()).getAdapter();
        List currentItems = adapter.getItems();
        removeExistNews(list, currentItems);
        adapter.addItems(list);
    }

    protected boolean isAboveThreshold(int newsListSize) {
        return newsListSize > 0;
    }

    /**
     * Delegates to the adapter's clearItems and does nothing when the view is detached.
     */
    public void clearPlaceHolderItems() {
        NewsItemAdapter adapter = getDataSource();
        if (null != adapter)
            adapter.clearItems();
    }

    void refreshAdapter() {
        ((NewsListView) getView()).getAdapter().refresh();
    }

    /**
     * The item is always removed from newsCache, and it is also removed from the NewsPresenter
     * store when it is a top item.
     */
    public void deleteAfterReport(NewsItem newsItem) {
        deleteNewsFromCache(newsItem);
        if (newsItem.top)
            NewsPresenter.getInstance().delete("id=?", new String[]{newsItem.id});
    }

    public void deleteNewsFromCache(NewsItem newsItem) {
        // newsCache is null until attach has run.
        newsCache.delete("id=?", new String[]{newsItem.id});
    }

    @Override
    public void detach() {
        // Unregisters through the same context-derived manager that attach registered with.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fontSizeReceiver);
        super.detach();
    }

    /**
     * Defaults to false, so in that case incoming items that duplicate listed ones are kept.
     */
    protected boolean removeExistEnabled = false;

    /**
     * Removes items that are already in the cached list, when enabled.
     */
    public void removeExistNews(List fromNewsList, List cachedNews) {
        if (cachedNews == null || fromNewsList == null) {
            return;
        }

        if (removeExistEnabled) {
            // removeAll matches items with NewsItem.equals.
            fromNewsList.removeAll(cachedNews);
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isPlaceHolderShowed = false;

    /**
     * Adds six loading cards only when the adapter holds nothing but headers, for example
     * itemCount 1 with headerCount 1; the flag stops a second batch.
     */
    public void showPlaceHolderItems() {
        if (!isPlaceHolderShowed) {
            NewsItemAdapter adapter = getDataSource();
            if (null != adapter && adapter.getItemCount() == adapter.getHeaderCount()) {
                List<NewsItem> placeholders = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    placeholders.add(NewsItem.createPlaceholder());
                }
                adapter.addItems(placeholders);
                isPlaceHolderShowed = true;
            }
        }
    }

    /**
     * Every listed item whose tagLine equals the entry's text and whose content is non-empty gets
     * liked set from the flag and is saved to newsCache, then the adapter is refreshed once; an
     * empty text returns at once.
     */
    public void updateMediaState(MediaEntry mediaEntry) {
        if (TextUtils.isEmpty(mediaEntry.text) || ((NewsListView) getView()).getAdapter() == null) {
            return;
        }
        List items = ((NewsListView) getView()).getAdapter().getItems();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            NewsItem item = (NewsItem) i.next();
            if (item.tagLine.equals(mediaEntry.text) && !TextUtils.isEmpty(item.getContent())) {
                item.liked = mediaEntry.flag;
                newsCache.save(item);
            }
        }
        ((NewsListView) getView()).getAdapter().refresh();
    }
}
