/*
 * Toggles the like state of a news item and keeps it in step with the server, the local like
 * store, the local news tables and the icon view. doLike flips item.hot and redraws the icon at
 * once, then sends a like or unlike request. LikeCallback then either saves the new state, posts
 * an event and shows a toast, or flips the state back. The API and both stores are static, so
 * every instance shares them.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.base.UserNewsPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.LikeIconView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionService;
import com.belvalin.account.UserSession;
import com.simple.database.listener.ResultCallback;

import de.greenrobot.event.EventBus;

import java.sql.Timestamp;

public class LikePresenter extends BasePresenter {

    /**
     * communication api between your app and server
     */
    protected static ArticleActionService likeModel = ApiFactory.getArticleActionService();//like api

    /**
     * local store of your likes data
     */
    protected static UserNewsPresenter likeStore = null;

    /**
     * local news table, updated with the like state
     */
    protected static NewsPresenter2 likeDatabase = null;


    /**
     * Uses the shared stores, creating them on first use.
     */
    public LikePresenter() {
        initStores();
    }

    /**
     * The arguments go into the static fields, so they replace the stores for every instance;
     * initStores then leaves them alone as long as likeStore is not null.
     */
    public LikePresenter(UserNewsPresenter likeStore, NewsPresenter2 newsStore) {
        this.likeStore = likeStore;
        this.likeDatabase = newsStore;
        initStores();
    }


    /**
     * build NewsReadRecord object for a like action
     *
     * @param item article news
     * @return record to send with the like action
     */
    private NewsReadRecord buildLikeRecord(NewsItem item) {
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = item.id;
        record.template = item.template;
        record.freshId = item.contentUrl;
        record.extParams = item.tagName;
        // Only items of type 6 carry a timestamp; Timestamp(ms).getTime() gives back the same
        // epoch milliseconds, so this is the current time.
        if (item.getType() == 6) {
            record.timestamp = new Timestamp(System.currentTimeMillis()).getTime();
        }
        return record;
    }

    private static void initStores() {
        // Both stores are created together and only while likeStore is still null, so later calls
        // reuse the existing pair.
        if (likeStore == null) {// ensure only one instance object exist
            likeStore = new UserNewsPresenter();
            likeDatabase = NewsPresenter2.newInstance();
        }
    }

    /**
     * Holds the item and flag of one request so the server reply is applied to the same object the
     * view already changed.
     */
    private class LikeCallback implements CardListener<Boolean> {

        boolean sendEvent = false;
        NewsItem item;

        public LikeCallback(NewsItem item, final boolean sendEvent) {
            this.item = item;
            this.sendEvent = sendEvent;
        }

        @Override
        public void handle(ApiError error, Boolean result) {
            // The reply may arrive after the presenter was detached; without this check the view
            // casts further on would fail on null.
            if (getView() == null || getContext() == null) {
                return;
            }
            // A true result means the request went through, and error code 20003 is handled as a
            // success without the toast; any other outcome undoes the optimistic toggle. showError
            // runs in all three cases.
            if (result != null && result) {
                showLikeResult(item, sendEvent);
            } else if (error != null && error.code == 20003) {
                showUnlikeResult(item, sendEvent);
            } else {
                revertLikeState(item, sendEvent);
            }

            showError(error);
        }
    }


    protected void showLikeResult(NewsItem item, boolean sendEvent) {
        // save like state in local store
        saveLikeState(item, sendEvent);

        ((LikeIconView) getView()).onChangeLikeIcon(item, item.hot, true);// refresh icon view
        // The toast depends on the new state, so liking and unliking show different messages.
        showToast(item.hot ? R.string.du : R.string.hr);
    }

    protected void showUnlikeResult(NewsItem item, boolean sendEvent) {
        saveLikeState(item, sendEvent);
        ((LikeIconView) getView()).onChangeLikeIcon(item, item.hot, true);// refresh icon view
    }

    protected void saveLikeState(NewsItem item, boolean sendEvent) {
        NewsItemRequest event = new NewsItemRequest(item);

        // A like saves the item and marks the event with index 2; an unlike deletes it with index
        // 3 only when the count is above zero, otherwise the event keeps its default index.
        if (item.hot) {
            likeStore.save(item);
            event.index = 2;
        } else if (item.index > 0) {
            likeStore.delete(item.id);
            event.index = 3;
        }

        // The count moves here only when no event is posted: hot true with index 4 gives 5, which
        // is then written as like_count.
        if (!sendEvent) {
            if (item.hot) {
                item.index++; // increase item.index
            } else if (item.index > 0) {
                item.index--; // decrease item.index
            }
        }

        // Both the local news row, matched by id, and the like_count column receive the possibly
        // updated count.
        likeDatabase.update(item, "id=?", new String[]{item.id});

        NewsPresenter.getInstance().updateField(item, "like_count", item.index);

        if (sendEvent) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Undoes the toggle made in doLike. Unlike saveLikeState, the count changes here only when
     * sendEvent is true: an item flipped back to hot with index 2 becomes 3.
     */
    protected void revertLikeState(NewsItem item, boolean sendEvent) {
        item.hot = !item.hot;

        if (sendEvent) {
            if (item.hot) {
                item.index++; // increase item.index
            } else if (item.index > 0) {
                item.index--; // decrease item.index
            }
        }

        ((LikeIconView) getView()).onChangeLikeIcon(item, item.hot, true);// refresh expandIcon view
    }

    /**
     * handle click likes expandIcon and set likes & unlikes action
     * @param item news item
     * @param sendEvent if sendEvent to announce recyclerView
     */
    public void doLike(NewsItem item, final boolean sendEvent) {
        // Without network nothing changes, not even item.hot.
        if (!hasNetwork()) {
            showToast(R.string.eu);
            return;
        }

        // The state is flipped before the request so the icon shows it at once; LikeCallback flips
        // it back if the server rejects it.
        item.hot = !item.hot;

        final NewsReadRecord dataRecord = buildLikeRecord(item);

        ((LikeIconView) getView()).onChangeLikeIcon(item, item.hot, false);// reAccess icon view state

        // item.hot now holds the wanted state, so true sends a like and false removes one.
        if (item.hot) {
            likeModel.likeItem(dataRecord, new LikeCallback(item, sendEvent));
        } else {
            likeModel.removeLike(dataRecord, new LikeCallback(item, sendEvent));
        }
    }

    /**
     * if this article liked , need refresh likes expandIcon
     * @param newsId is liked need refresh icon
     */
    public void isLikeNews(String newsId) {
        // The check runs for the signed-in user; the icon is refreshed with a null item, so only
        // the liked flag drives it.
        String userId = UserSession.getInstance().getUser().id;
        likeStore.checkLiked(userId, newsId, new ResultCallback<Boolean>() {

            @Override
            public void onResult(Boolean liked) {
                // The lookup answers asynchronously, so the view may be gone by then.
                if (getView() != null) {
                    ((LikeIconView) getView()).onChangeLikeIcon(null, liked, true);
                }
            }
        });
    }
}
