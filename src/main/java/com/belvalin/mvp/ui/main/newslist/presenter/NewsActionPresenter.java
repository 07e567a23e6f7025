/*
 * Carries out a news item's actions for a view that implements NewsActionListener: favorite, like,
 * report, share and favorite-status checks. Favorite and like flip the item's flag and update the
 * icon at once. They then send the add or remove, like or unlike request with a callback bound to
 * this presenter and the item. Reports pick a reason from a MenuDialog, shares open a ShareDialog
 * over an ACTION_SEND intent, and Flurry records marks and shares.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.account.AccountManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.request.FavoriteRequest;
import com.belvalin.callbacks.ReportCallback;
import com.belvalin.config.AppSession;
import com.belvalin.dialogs.MenuDialog;
import com.belvalin.dialogs.ShareDialog;
import com.belvalin.events.NewsEvent;
import com.belvalin.lite.R;
import com.belvalin.mvp.model.api.FavApi;
import com.belvalin.mvp.model.api.LikeApi;
import com.belvalin.mvp.model.api.SubscriptionManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsActionListener;
import com.belvalin.net.api.CommentApi;
import com.belvalin.net.api.FavoriteApi;
import com.belvalin.net.api.NewsStore;
import com.belvalin.net.api.StatsApi;
import com.belvalin.net.api.StoreFactory;
import com.belvalin.utils.ToastUtils;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class NewsActionPresenter extends BasePresenter {

    /**
     * The API clients are static, so every presenter instance shares them.
     */
    private static NewsStore newsApi = StoreFactory.newsStore();
    private static CommentApi commentApi = StoreFactory.commentStore();
    private static FavoriteApi favoriteApi = StoreFactory.favoriteStore();

    static FavApi favApi = new FavApi();
    static LikeApi likeApi = new LikeApi();
    static SubscriptionManager shareApi = SubscriptionManager.getInstance();

    StatsApi statsApi = StoreFactory.statsStore();

    /**
     * Posts to the default EventBus, where subscribers read the action code;
     * FavoriteNewsListFragment, for example, drops the item on action 5.
     */
    final void postEvent(NewsItem item, int action) {
        NewsEvent event = new NewsEvent(item);
        event.action = action;

        EventBus.getDefault().post(event);
    }

    private void addFavorite(NewsItem item, FavoriteRequest request, boolean isFromNewsFlow) {

        favoriteApi.addFavorite(item.id, request, new AddFavoriteCallback(this, item, isFromNewsFlow));
    }

    /**
     * Writes the chosen reason into request.params, so the caller's request object is changed
     * before it is submitted.
     */
    private void addReport(FavoriteRequest request, String reportContent, ReportCallback view) {

        request.params.putString("reason", reportContent);
        commentApi.submitReport(request, new ReportSubmitCallback(this, view));
    }

    /**
     * Picks one of four drawables from the two flags: one pair is for the news flow and another
     * for elsewhere, each with a favorited and an unfavorited icon.
     */
    private void updateFavIcon(boolean fav, boolean isNewsFlow, boolean isSpecialType) {
        if (isNewsFlow) {
            if (fav) {
                ((NewsActionListener) view).onChangeFavIcon(fav, R.drawable.fj, isSpecialType);
            } else {
                ((NewsActionListener) view).onChangeFavIcon(fav, R.drawable.fi, isSpecialType);
            }
        } else {
            if (fav) {
                ((NewsActionListener) view).onChangeFavIcon(fav, R.drawable.ig, isSpecialType);
            } else {
                boolean logged = AppSession.getInstance().isLoggedIn();
                ((NewsActionListener) view).onChangeFavIcon(fav, R.drawable.ih, isSpecialType);
            }
        }
    }

    private FavoriteRequest buildActionBean(NewsItem item) {
        FavoriteRequest request = new FavoriteRequest();
        request.newsId = item.id;
        request.extra = item.extra;

        // Only content type 6 gets a timestamp, the current time in milliseconds; other types
        // leave the field at its default.
        if (item.getContentType() == 6) {
            request.timestamp = new Timestamp(System.currentTimeMillis()).getTime();
        }
        return request;
    }


    private void trackMark() {
        FlurryAgent.logEvent("mark");
    }

    private void removeFavorite(NewsItem item, FavoriteRequest request, boolean isFromList) {
        favoriteApi.removeFavorite(item.id, request, new RemoveFavoriteCallback(this, item, isFromList));
    }

    private String buildShareText(NewsItem newsItem) {
        String title;
        // With a share URL, the text is the title (or the summary when the title is empty), then
        // ", url: " and the share URL. For example, title "", summary "Rain" and shareUrl "s" give
        // "Rain, url: s".
        if(!TextUtils.isEmpty(newsItem.shareUrl)){
            title = newsItem.title;
            if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(newsItem.summary)){
                title = newsItem.summary;
            }

            title += ", url: " + newsItem.shareUrl;
        }
        else {
            // Without a share URL, the text is the title, the item URL, a localized string and a
            // fixed app link.
            title = newsItem.title + ", url: " + newsItem.url + ", " +
                    context.getString(R.string.fy) +
                    "http://www.sharelink.example/app";
        }
        return title;
    }

    private void trackShare() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "bottomBar");
        params.put("platform", "system");
        FlurryAgent.logEvent("Share", params);
    }

    static boolean isSpecialType(NewsItem item) {
        switch (item.type) {
            case 15:
            case 6:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public void doFavorite(NewsItem newsItem, FavoriteRequest request, boolean isFromNewsFlow) {

        // A logged-out user only sees a toast; the item's flag and icon stay unchanged.
        if (!isLoggedIn()) {
            ToastUtils.show(context, R.string.ea);
            return;
        }

        // The flag is flipped and the icon changed before the request is sent, so the screen shows
        // the new state while the request is pending.
        newsItem.favorited = !newsItem.favorited;
        updateFavIcon(newsItem.favorited, isFromNewsFlow, false);

        if (newsItem.favorited) {
            addFavorite(newsItem, request, isFromNewsFlow);
            // Only adding a favorite is tracked as a mark.
            trackMark();
        } else {
            removeFavorite(newsItem, request, isFromNewsFlow);
        }
    }

    public void doLike(NewsItem news) {
        if (!isLoggedIn()) {
            ToastUtils.show(context, R.string.ea);
            return;
        }

        // This is read after the login check, so a current user is expected to exist.
        String userId = AccountManager.getInstance().getCurrentUser().id;
        news.liked = !news.liked;

        // Both like and unlike send this same request with a LikeCallback holding the item.
        FavoriteRequest request = buildActionBean(news);

        ((NewsActionListener) view).onChangeLikeIcon(news, news.liked, false);
        if (news.liked) {
            commentApi.like(userId, request, new LikeCallback(this, news));
        } else {
            commentApi.unlike(userId, request, new LikeCallback(this, news));
        }
    }

    public NewsStore getNewsAPI() {
        return newsApi;
    }

    public void isNewsFavorited(String userId, String articleId, boolean isNewsFlow) {
        // isNewsFlow is carried along to the callback with the check result.
        favApi.checkFavorited(userId, articleId, new FavCheckCallback(this, isNewsFlow));
    }

    public void report(final FavoriteRequest request, final ReportCallback reportCallback) {

        // Seven localized reasons; the same list is passed to ReportDialogCallback along with the
        // dialog and the request.
        final List<String> reportContent = Arrays.asList(
                context.getString(R.string.dq),
                context.getString(R.string.ft),
                context.getString(R.string.g4),
                context.getString(R.string.eq),
                context.getString(R.string.fb),
                context.getString(R.string.ck),
                context.getString(R.string.gl)
        );

        final MenuDialog dialog = new MenuDialog(context);
        dialog.setItems(reportContent);
        dialog.setItemCallback(new ReportDialogCallback(this, dialog, request, reportContent, reportCallback));

        dialog.show();
    }

    public void sendShareStatistics(NewsItem item) {
        // Sends the same id and extra, plus a timestamp for content type 6, that like requests
        // use.
        statsApi.sendShare(buildActionBean(item));
    }

    public void shareToMorePlatforms(NewsItem newsItem) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, newsItem.title);
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(newsItem));
        // NEW_TASK lets the intent start an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.setShareIntent(intent);
        shareDialog.show();
        trackShare();
    }
}
