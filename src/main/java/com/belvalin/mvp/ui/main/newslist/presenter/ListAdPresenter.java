/*
 * Places ads into open slots of a news list. Each request goes to one of two loader pools chosen
 * per item, and every ad that comes back through onLoadNativeAd is inserted right after the first
 * slot found by isNewItem, scanning forward or backward. attach creates both pools with this
 * presenter as their listener, and detach destroys them. The scan direction is a single field set
 * by the latest request, so it applies to whichever ad arrives next.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.Context;

import com.belvalin.ad.dispatch.AdLoaderDispatcher;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.simple.mvp.MvpView;

import java.util.LinkedList;
import java.util.List;

public class ListAdPresenter extends BasePresenter implements AdLoadListener {

    private AdLoaderDispatcher nativeAdLoader;
    private AdLoaderDispatcher videoAdLoader;
    /**
     * This field is overwritten by each loadAdFor call, so with several requests pending, every
     * response uses the direction of the most recent one.
     */
    boolean searchReverse = false;

    /**
     * Returns the index of the first item for which isNewItem is true, or -1 for an empty list or
     * when no item matches.
     */
    private int findFirstAdIndex(List list) {
        for (int i = 0; i < list.size(); i++) {
            if (((NewsItem) list.get(i)).isNewItem()) {
                return i;
            }
        }
        return -1;
    }


    private void loadAdFor(String channelName, NewsItem adFor, boolean searchReverse) {
        // commentsClosed picks the HD pool over the regular one and is also passed on as the
        // request's last argument.
        AdLoaderDispatcher loader = adFor.commentsClosed ? videoAdLoader : nativeAdLoader;
        this.searchReverse = searchReverse;
        loader.requestAdWithBigImage(adFor.provider, channelName, adFor.commentsClosed);
    }

    private void insertAdAfter(List dataSource, NewsItem originItem, int index, NewsItem after) {
        originItem.readNow = true;
        // The ad goes one position after the slot, and the adapter is told about that single
        // inserted row so it can update without a full refresh.
        dataSource.add(index + 1, after);
        ((NewsListView) getView()).getAdapter().notifyItemRangeInserted(index + 1, 1);
    }

    @Override
    public void attach(Context context, MvpView view) {
        attach(context, (NewsListView) view);
    }

    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        // Both pools report to this presenter, so ads from either pool arrive in onLoadNativeAd.
        videoAdLoader = AdLoaderDispatcher.createListHDPool(context, this);
        nativeAdLoader = AdLoaderDispatcher.createListPool(context, this);
    }

    @Override
    public void detach() {
        super.detach();
        videoAdLoader.destroy();
        nativeAdLoader.destroy();
    }

    @Override
    public void onLoadNativeAd(NewsItem adItem, BaseAdLoader loader) {
        // Ads that arrive while the adapter is busy (showing its loading cards) or detached are
        // discarded, not queued.
        if (getView() == null || ((NewsListView) getView()).getAdapter() == null || ((NewsListView) getView()).getAdapter().hasPlaceholders()) {
            return;
        }

        // This is the adapter's live list, so the insertion changes the displayed items directly.
        List allItems = ((NewsListView) getView()).getAdapter().getItems();
        if (searchReverse) {
            for (int i = allItems.size() - 1; i > 0; i--) {
                NewsItem item = (NewsItem) allItems.get(i);
                // The first open ad slot found takes the ad (a filled slot is marked readNow), and
                // an ad already in the list is not added again.
                if (item.isNewItem() && !allItems.contains(adItem)) {
                    insertAdAfter(allItems, item, i, adItem);
                    return;
                }
            }
        } else {
            for (int i = 0; i < allItems.size(); i++) {
                NewsItem item = (NewsItem) allItems.get(i);
                if (item.isNewItem() && !allItems.contains(adItem)) {
                    insertAdAfter(allItems, item, i, adItem);
                    return;
                }
            }
        }
    }

    public void requestNativeAd(String channelName, List itemList, boolean searchReverse) {
        // Requests a single ad, for the first open slot only, and none when there is no open slot.
        int firstAdIndex = findFirstAdIndex(itemList);
        if (firstAdIndex != -1) {
            loadAdFor(channelName, (NewsItem) itemList.get(firstAdIndex), searchReverse);
        }
    }

    /**
     * Collects the indices of at most the first three open slots in list order; for example, slots
     * at 2, 5, 7 and 9 give [2, 5, 7].
     */
    private List findAdIndices(List itemList) {
        List result = new LinkedList();
        for (int i = 0; i < itemList.size(); i++) {
            if (((NewsItem) itemList.get(i)).isNewItem() && result.size() < 3) {
                result.add(i);
            }
        }
        return result;
    }

    public void requestNativeAdForCacheNews(String channelName, List itemList) {
        // Sends one forward-searching request per slot. Each returned ad is placed in the first
        // open slot at the moment it arrives, which is not necessarily the slot it was requested
        // for.
        for (Integer index : (List<Integer>) findAdIndices(itemList)) {
            if (-1 != index) {
                loadAdFor(channelName, (NewsItem) itemList.get(index), false);
            }
        }
    }
}
