/*
 * A vertical list of related news built by inflating NewsItemAdapter rows straight into this
 * LinearLayout, with a header divider, dividers between rows, and AdViewFactory views for items
 * that carry adInfo. The layout stays GONE until load gets a non-empty list, and load acts only
 * once until reload clears the loaded flag. If the first item's blocked flag is set, there are
 * more than three items and none is an ad, a native ad is requested. onLoadNativeAd then inserts
 * that ad at index 3 and reload rebuilds every row. Ids of opened items accumulate for
 * getClickRelativeNews.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvalin.adapter.holder.ListItemHolder;
import com.belvalin.adapter.holder.ListItemHolderPool;
import com.belvalin.adapter.holder.NewsItemAdapter;
import com.belvalin.ad.dispatch.AdLoaderDispatcher;
import com.belvalin.ad.factory.AdViewFactory;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.model.AdItem;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RelativeNewsLayout extends LinearLayout implements AdLoadListener {
    private NewsItemAdapter adapter = new NewsItemAdapter();
    private List relatedList = new ArrayList();
    /**
     * Row holders created in addItemView, handed back to ListItemHolderPool by clearViews.
     */
    List adViews = new ArrayList();
    private AdItem nativeAd;
    /**
     * Ids of opened related items in click order; repeated clicks add duplicates.
     */
    private ArrayList clickedNews = new ArrayList();
    private NewsItem currentNews;

    public RelativeNewsLayout(Context context) {
        this(context, null);
    }

    public RelativeNewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        adLoader = AdLoaderDispatcher.createDetailRelativePool(context, this);
    }

    private AdLoaderDispatcher adLoader;

    private void openRelatedNews(int position) {
        // Position indexes the adapter, which holds the items in the same order load passed them
        // in.
        NewsItem item = (NewsItem) adapter.getItem(position);
        clickedNews.add(item.id);
        NewsDetailPresenter.jumpToDetailActivity(getContext(), position, item, "related");
    }

    private void addItemView(int total, int position) {
        View item = adapter.getView(position, null, this);
        addView(item);
        Object tag = item.getTag();
        if (tag instanceof ListItemHolder) {
            ((ListItemHolder) tag).setIconVisible(currentNews.isVideo());
            adViews.add(tag);
            if (((ListItemHolder) tag).divider != null) {
                // A divider follows every row except the last; with 5 items, rows 0 to 3 get one.
                if (position < total - 1) {
                    addView(((ListItemHolder) tag).divider);
                }
            }
        }
    }

    private void addAdView(NewsItem item) {
        // Remembers the latest ad so destroy can release it. The ad view and its divider are added
        // only if the factory returns a view.
        nativeAd = item.adInfo;
        View divider = LayoutInflater.from(getContext()).inflate(R.layout.cb, this, false);
        View adView = AdViewFactory.createAdView(this.getContext(), item);
        if (adView != null) {
            addView(adView);
            addView(divider);
        }
    }

    private synchronized void clearViews() {
        // Returns row holders to the pool, drops the item click listener, calls the app's
        // purgeExecutor and removes all children.
        ListItemHolderPool.getInstance().recycle(adViews);
        adViews.clear();
        adapter.setItemClickListener((AdapterView.OnItemClickListener) null);
        BelvaLinApp.getInstance().purgeExecutor();
        removeAllViews();
    }

    private boolean hasAdItem() {
        for (NewsItem item : (List<NewsItem>) relatedList) {
            if (item.adInfo != null) {
                return true;
            }
        }
        return false;
    }

    private void setupRelatedItems(List list) {
        View divider = LayoutInflater.from(getContext()).inflate(R.layout.ej, this, false);
        addView(divider);
        for (int i = 0; i < list.size(); i++) {
            // Loops over the list's size but reads items from the adapter, relying on both holding
            // the same order.
            NewsItem item = (NewsItem) adapter.getItem(i);
            if (item.adInfo != null) {
                addAdView(item);
            } else {
                addItemView(list.size(), i);
            }
        }
    }

    private boolean loaded = false;

    public void reload() {
        if (relatedList != null) {
            // Clearing the adapter first keeps the following load from appending the same items
            // twice. Passing null news keeps the existing currentNews.
            adapter.clear();
            loaded = false;
            removeAllViews();
            clearViews();
            load(relatedList, null);
        }
    }

    public void load(List list, NewsItem news) {
        // A null or empty list is ignored and leaves loaded false.
        if (!CollectionUtils.isNullOrEmpty(list)) {
            if (loaded) {
                return;
            }
            if (news != null) {
                currentNews = news;
            }
            adapter.setPinnedItem(currentNews);
            // The caller's list is stored by reference, so onLoadNativeAd later inserts into that
            // same list.
            relatedList = list;
            adapter.addAll(list);
            adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    openRelatedNews(position);
                }
            });
            setVisibility(VISIBLE);
            setupRelatedItems(list);
            loaded = true;

            Log.e("", "### load related ad : " + ((NewsItem) list.get(0)).blocked);
            // Example: 5 items, first blocked, no ad row yet, so an ad is requested using
            // currentNews's adType and channel. With 3 items nothing is requested.
            if (currentNews != null && ((NewsItem) list.get(0)).blocked) {
                if (list.size() > 3) {
                    if (!hasAdItem()) {
                        adLoader.requestAd(currentNews.adType, currentNews.channel);
                    }
                }
            }
        }
    }

    public void destroy() {
        clearViews();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Frees the last native ad and the ad loader after recycling row views.
        adLoader.destroy();
        nativeAd = null;
    }

    public ArrayList getClickRelativeNews() {
        return clickedNews;
    }

    @Override
    public void onLoadNativeAd(NewsItem item, BaseAdLoader loader) {
        if (relatedList.size() > 3) {
            if (hasAdItem()) {
                return;
            } else {
                // The list must accept insertion. For example, 5 items become 6 with the ad shown
                // as the fourth row after reload.
                relatedList.add(3, item);
                reload();
            }
        }
    }
}
