/*
 * Fetches up to four recommended news items for the quick read notification and splits them: the
 * first is relabelled as notify news and handed straight to the listener, while the rest are
 * marked, numbered with increasing timestamps, image-preloaded and saved to QuickReadPresenter2.
 * The running index lives in a static field mirrored to QuickReadSettings, so numbering continues
 * across instances and restarts. After each save, an id stored in settings is cleared and its item
 * deleted from the store.
 */
package com.belvalin.quickread;

import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ActionListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.HeadlineApi;
import com.belvalin.quickread.store.QuickReadPresenter2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QuickReadPresenter extends BasePresenter {

    public static final String NOTIFY_NEWS = "notify";
    public QuickReadPresenter2 mNotifyNewsModel;
    /**
     * Static and shared by every instance, so setNotifyApi swaps the API for all presenters.
     */
    private static HeadlineApi notifyApi = ApiFactory.createHeadlineApi();
    private static long lastNewsIndex = 0;

    public QuickReadPresenter() {
        mNotifyNewsModel = new QuickReadPresenter2();
    }

    /**
     * Uses the thumbnail when it has a non-empty url, otherwise the image itself.
     */
    private ImageItem getDisplayImage(ImageItem i) {
        if ( i.thumbnail != null && !TextUtils.isEmpty(i.thumbnail.url))
            return i.thumbnail;
        return i;
    }

    private void flushPendingNotifyNews() {
        String pendingNews = QuickReadSettings.getInstance().getOnlyNewsId();
        if ( ! TextUtils.isEmpty(pendingNews)) {
            // The stored id is blanked before the delete, so later calls do nothing until a new id
            // is set.
            QuickReadSettings.getInstance().setOnlyNewsId("");
            mNotifyNewsModel.deleteById(pendingNews);
        }
    }

    private void presentNotifyNews(List<NewsItem> list, OnNewsReadyListener listener) {
        // Runs over the whole list, so the first item shown to the listener also gets the images
        // fallback.
        assignContent(list);

        markAsNotify(list.get(0));
        listener.onNewsReady(list.get(0));

        if (list.size() > 1) {
            List<NewsItem> otherStoriesToLoad = list.subList(1, list.size());
            if (otherStoriesToLoad != null && otherStoriesToLoad.size() > 0) {
                // With four results, item 0 goes to the listener, item 1 is flagged sponsored, and
                // items 1 to 3 are numbered, preloaded and saved.
                otherStoriesToLoad.get(0).sponsored = true;
                assignIndexes(otherStoriesToLoad);

                preloadImages(otherStoriesToLoad);

                mNotifyNewsModel.saveAll(otherStoriesToLoad);

                // Only reached when extra items were saved; a one-item response leaves the stored
                // id in place.
                flushPendingNotifyNews();
            }
        }
    }

    private void assignContent(List<NewsItem> newsList){
        int length = newsList.size();
        for (int i = 0; i < length; i++) {
            NewsItem item = newsList.get(i);

            // Fall back to the thumbnails when an item has no images
            if (item.images == null || item.images.size() == 0) {
                item.images = item.thumbnails;
            }
        }
    }

    private void preloadImages(List<NewsItem> otherStoriesToLoad) {
        int length = otherStoriesToLoad.size();
        for (int i = 0; i < length; i++) {
            NewsItem item = otherStoriesToLoad.get(i);
            if (item.images != null && item.images.size() > 0 && item.images.get(0) != null) {
                ImageLoader.getInstance()
                        .loadImage(getDisplayImage(item.images.get(0)).url, ImageOptions.getDefaultOptions(), null);
            }
        }
    }

    public static void resetNewsIndex() {
        // Resets both the static field and the persisted copy, so the next assignIndexes starts
        // numbering at 1.
        lastNewsIndex = 0;
        QuickReadSettings.getInstance().setLastCacheIndex(lastNewsIndex);
    }

    //replace the type and channel
    protected void markAsNotify(NewsItem newsItem) {
        // Type 17 items keep their type and channel; every other item is relabelled as notify type
        // 18, except that a topic (30) keeps its type, so that it opens the topic's page.
        if (newsItem != null && newsItem.type != 17 ) {
            newsItem.channel = NOTIFY_NEWS;
            newsItem.type = newsItem.type == 30 ? 30 : 18;
        }
    }

    protected boolean hasItems(List<NewsItem> itemList) {
        return itemList != null && itemList.size() > 0;
    }

    protected void assignIndexes(List<NewsItem> items) {
        // The persisted value is read fresh and wins over the static field, e.g. a stored index of
        // 10 and three items give timestamps 11, 12 and 13, and 13 is stored back.
        lastNewsIndex = QuickReadSettings.getInstance().getLastCacheIndex();
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            markAsNotify(item);
            item.timestamp = lastNewsIndex + i + 1;
            if (i == items.size() - 1) {
                lastNewsIndex = item.timestamp;
            }
        }
        QuickReadSettings.getInstance().setLastCacheIndex(lastNewsIndex);
    }

    /*
    * Request news to display in the notification bar
    * @param channel
    * @param uid user id
    * @param tk key
    * @param listener callback when data is ready
     */
    public void requestNotifyNews(String channel, String uid, String tk,
                                  final OnNewsReadyListener listener) {
        // Asks for 4 items; the callback may run after this method returns.
        notifyApi.fetchHeadlines("rec", uid, tk, 4, channel, new ActionListener<List<NewsItem>>() {
            @Override
            public void handle(ApiError error, List<NewsItem> result) {
                handleResult(error, result);
            }

            public void handleResult(ApiError error, final List<NewsItem> result) {
                // With a null listener the result is dropped entirely, so nothing is saved or
                // preloaded.
                if (listener != null) {
                    if (hasItems(result)) {
                        presentNotifyNews(result, listener);
                    } else {
                        // Listeners get null for a failed or empty response and have to handle it.
                        listener.onNewsReady(null);
                    }
                }
            }
        });
    }

    public void setNotifyApi(HeadlineApi api) {
        notifyApi = api;
    }

    public interface OnNewsReadyListener {
        void onNewsReady(NewsItem newsItem);
    }
}
