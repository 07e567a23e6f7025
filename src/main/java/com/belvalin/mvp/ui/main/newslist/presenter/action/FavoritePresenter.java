package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.utils.NewsItemRecord;
import com.belvalin.mvp.ui.main.newslist.view.FavIconView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.utils.CollectionUtils;
import com.simple.database.listener.ResultCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles favoriting and unfavoriting a news item: online it calls the favorite api and updates
 * the local table on success; offline it flips the icon at once and queues the change until
 * detach.
 */
public class FavoritePresenter extends BasePresenter {

    /**
     * Static, so every FavoritePresenter shares the same local favorites model; setFavModel
     * replaces it for all instances.
     */
    protected static NewsPresenter favModel = new NewsPresenter();

    protected static FavoriteApi favApi = ApiFactory.getFavoriteApi();// 修改收藏状态

    protected static OfflineFavoritePresenter offlinePresenter = new OfflineFavoritePresenter();// 用于处理本地 favorite 数据

    /**
     * Offline toggles waiting for detach. Toggling the same item twice while offline removes the
     * entry again, so an even number of taps leaves nothing queued.
     */
    private List pendingFavorites = new ArrayList();

    public FavoritePresenter() {
    }

    /**
     * Writes each queued offline change as a draft and into the local favorites table. Entries
     * with an empty action or no news item are skipped.
     */
    private void syncOfflineFavorites() {
        if (!CollectionUtils.isNullOrEmpty(pendingFavorites)) {
            for (Object offlineObj : pendingFavorites) {
                NewsItemRecord offlineItem = (NewsItemRecord) offlineObj;
                if (!TextUtils.isEmpty(offlineItem.getSource()) && offlineItem.getNewsItem() != null) {
                    // insert to local db
                    offlinePresenter.saveDraft(offlineItem.getReadRecord(), offlineItem.getSource());
                    // Passes sendEvent as true, so every synced entry posts a NewsItemRequest no
                    // matter how the original tap was made.
                    saveFavorite(offlineItem.getNewsItem(), true);
                }
            }
        }
    }

    private void favoriteOnline(final NewsItem item, NewsReadRecord record,
                               final boolean sendEvent) {
        favApi.addFavoriteRecord(
                item.id, record,
                new CardListener<Boolean>() {
                    @Override
                    public void handle(ApiError error, Boolean result) {
                        if (getView() == null) {
                            return;
                        }

                        if (error != null) {
                            // 10020 is taken to mean the item was already favorited on the server,
                            // so it counts as a success.
                            if (error.code == 10020) {
                                // error code 10020 means that the news article has been faved.
                                // so we should treat it as a successful fav action.
                                onFavoriteSaved(item, sendEvent, true);
                            } else {
                                item.top = false;
                                onFavoriteSaved(item, sendEvent, false);
                                showError(error);
                            }
                        } else {
                            onFavoriteSaved(item, sendEvent, result);
                        }
                    }
                });
    }

    /**
     * save to local db
     * @param item news item
     * @param sendEvent if should send event
     */
    private void saveFavorite(NewsItem item, boolean sendEvent) {
        // An order of 0 is swapped for 1 on a copy, so the caller's item keeps its own order. The
        // recursive call then runs once with order 1.
        if (item.order == 0) {
            item = item.copy(); // make a new object
            item.order = 1;
            saveFavorite(item, sendEvent);
            return;
        }

        // top carries the new favorite state: a favorited item is saved and an unfavorited one is
        // deleted by id.
        if (item.top) {
            favModel.save(item);
        } else {
            favModel.deleteById(item.id);
        }

        // Posts index 4 for a favorite and 5 for an unfavorite. Video, type 6 and topic items
        // always post, even when sendEvent is false.
        if (sendEvent || canFavorite(item)) {
            int eventType = item.top ? 4 : 5;
            postFavEvent(item, eventType);
        }
    }

    protected String getFavAction(boolean fav) {
        // draft for unfav action is 'unfav'
        return fav ? "fav" : "unfav";
    }


    protected void postFavEvent(NewsItem item, int eventType) {
        NewsItemRequest req = new NewsItemRequest(item);
        req.index = eventType;
        EventBus.getDefault().post(req);
    }


    /**
     * Offline path: the available flag is item.top, so it picks the favorited or unfavorited
     * toast. onLine is false here, so nothing is saved yet; the queue in detach saves it later.
     */
    private void showFavoriteResult(NewsItem item, boolean sendEvent, boolean available) {
        if (available) {
            showUnfavoriteResult(item, sendEvent, false);
        } else {
            showFavoriteOffline(item, sendEvent, false);
        }
    }

    /**
     * sendEvent chooses between two icon sets, and fav chooses the icon inside that set.
     */
    private void changeFavIcon(boolean fav, boolean sendEvent, boolean anim) {
        if (getView() != null) {
            if (sendEvent) {
                ((FavIconView) getView()).onChangeFavIcon(fav, fav ? R.drawable.in : R.drawable.im, anim);
            } else {
                ((FavIconView) getView()).onChangeFavIcon(fav, fav ? R.drawable.iv : R.drawable.iw, anim);
            }
        }
    }

    /**
     * show the toast for a news item added to your favorite list and refresh the fav icon
     * @param item newsItem
     * @param sendEvent if sendEvent to announce recyclerView
     * @param onLine if the favorite should also be saved to the local db
     */
    private void showUnfavoriteResult(NewsItem item, boolean sendEvent, boolean onLine) {
        showToast(R.string.b0);
        changeFavIcon(item.top, sendEvent, true);
        if (onLine) {
            saveFavorite(item, sendEvent);
        }
    }

    /**
     * show the toast for a news item removed from your favorite list and refresh the fav icon
     * @param item newsItem
     * @param sendEvent if sendEvent to announce recyclerView
     * @param onLine if the change should also be saved to the local db
     */
    private void showFavoriteOffline(NewsItem item, boolean sendEvent, boolean onLine) {
        showToast(R.string.hp);
        changeFavIcon(item.top, sendEvent, true);
        if (onLine) {
            saveFavorite(item, sendEvent);
        }
    }


    private void logMarkEvent() {
        FlurryAgent.logEvent("mark");
        AnalyticsEvents.logMark();
    }


    @Override
    public void detach() {
        super.detach();
        // The queue is flushed only here, after the view is detached, so offline toggles persist
        // only when the presenter is detached.
        syncOfflineFavorites();
        offlinePresenter.detach();
    }

    public void doFavorite(NewsItem item, NewsReadRecord record, final boolean sendEvent) {

        // Flips the state first; all later branches read item.top as the requested new state.
        item.top = !item.top;

        if (!hasNetwork()) {
            String action = getFavAction(item.top);
            showFavoriteResult(item, sendEvent, item.top);
            NewsItemRecord offlineItem = new NewsItemRecord(item, record, action);
            if (pendingFavorites.contains(offlineItem)) {
                pendingFavorites.remove(offlineItem);
            } else {
                pendingFavorites.add(offlineItem);
            }
        } else {
            // The icon changes before the request goes out; the callbacks put it back if the
            // server refuses.
            changeFavIcon(item.top, sendEvent, false); // first change image view state

            if (item.top) {
                favoriteOnline(item, record, sendEvent);
                logMarkEvent();
            } else {
                unfavoriteOnline(item, record, sendEvent);
            }
        }

    }


    /**
     * unfavorite a news
     * @param item newsItem
     * @param record readRecord data
     * @param sendEvent if sendEvent to announce recyclerView
     */
    private void unfavoriteOnline(final NewsItem item, NewsReadRecord record,
                                  final boolean sendEvent) {

        favApi.removeFavoriteRecord(item.id, record,
                new CardListener<Boolean>() {

                    @Override
                    public void handle(ApiError error, Boolean result) {
                        // Runs even when error is non-null, because showError is called either
                        // way. A null or false result makes the icon show favorited again.
                        onUnfavoriteSaved(item, sendEvent, result);
                        showError(error);
                    }
                });
    }


    protected void onFavoriteSaved(final NewsItem item, boolean sendEvent,
                                   Boolean result) {
        if (isTrue(result)) {
            showUnfavoriteResult(item, sendEvent, true);
        } else {
            // The request failed, so the icon goes back to unfavorited. item.top itself is left
            // flipped.
            changeFavIcon(false, sendEvent, true);
        }
    }

    protected void onUnfavoriteSaved(final NewsItem item, boolean sendEvent,
                                     Boolean result) {
        if (isTrue(result)) {
            showFavoriteOffline(item, sendEvent, true);
        } else {
            changeFavIcon(true, sendEvent, true);
        }
    }

    /**
     * handle click favorite icon and set favorite & unfavorite action
     *
     * @param item      news item
     * @param sendEvent if sendEvent to announce recyclerView
     */
    public void doFavorite(NewsItem item, final boolean sendEvent) {
        // Builds a record with progress 1.0 for callers that have no read record.
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = item.id;
        record.progress = 1.0F;
        record.template = item.template;

        doFavorite(item, record, sendEvent);
    }


    /**
     * checks whether the news is favorited and refreshes the fav icon
     */
    public void isNewsFavorited(String userId, String newsId, final boolean sendEvent) {
        favModel.checkExists(userId, newsId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                changeFavIcon(result, sendEvent, true);
            }
        });
    }




    private static boolean canFavorite(NewsItem item) {
        return item.isVideo() || item.type == 6 || item.isTopic();
    }


    public void setFavModel(NewsPresenter model) {
        // Writes the static field, so the change affects every instance.
        this.favModel = model;
    }


}
