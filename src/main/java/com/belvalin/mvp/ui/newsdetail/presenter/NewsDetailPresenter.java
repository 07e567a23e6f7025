/*
 * Loads and shows the content of a news detail screen, and handles the actions on that screen.
 * Content is tried from several sources in turn: the shared local cache, the NewsPresenter store
 * for top items, and then the network loader, with results handed to the view and written back to
 * storage. Read logs go through the static sendReadLogOnly, which queues items in NewsSyncManager
 * when the push manager reports offline. Like, favorite and share are forwarded to a
 * NewsActionPresenter, while celebration animations and image loading go to other helpers. attach
 * wires those helpers to the same context and view, and detach releases them and cancels the title
 * fade animation.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.ui.action.NewsActionHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.data.callback.NewsRecordView;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.base.BaseDbPresenter;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.presenter.CelebrationPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.helper.NewsSyncManager;
import com.belvalin.mvp.ui.newsdetail.utils.DetailImageLoader;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleLoader;
import com.belvalin.api.LogApi;
import com.belvalin.api.PushApi;
import com.belvalin.parse.news.NewsListParser;
import com.belvalin.utils.DeviceUtils;
import com.simple.database.listener.ResultCallback;
import com.simple.jsbridge.JsCallback;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class NewsDetailPresenter extends BasePresenter<NewsDetailView> {

    /**
     * Static, so every presenter instance and the static sendReadLogOnly path read and write the
     * same cached items, looked up by id.
     */
    private static NewsPresenter2 cache = NewsPresenter2.newInstance();
    /**
     * Static because sendReadLogOnly is static and has no instance to load details with.
     */
    private static ArticleLoader newsRepository = ApiFactory.createArticleLoader();
    private static NewsListParser relatedNewsParser = new NewsListParser();
    private LogApi newsService = ApiFactory.createLogApi();
    private NewsActionPresenter actionPresenter = new NewsActionPresenter();
    /**
     * Kept so crossFadeViews can skip a fade while another is still running, and so detach can
     * cancel it.
     */
    private ObjectAnimator alphaAnimator;
    private CelebrationPresenter celebrationPresenter = new CelebrationPresenter();
    private NewsPresenter newsPresenter = new NewsPresenter();

    public NewsDetailPresenter() {
    }

    /**
     * Announces the refreshed item on the default EventBus so subscribers elsewhere can update
     * their copy.
     */
    private static void postRefreshEvent(NewsItem newsItem) {
        EventBus.getDefault().post(NewsItemRequest.forItemAt(newsItem, 13));
    }

    PushApi pushService = ApiFactory.createPushApi();
    DetailImageLoader imageLoader = new DetailImageLoader();

    @Override
    public void attach(Context context, NewsDetailView newsDetailView) {
        // The helper presenters get the same context and view, so their view callbacks reach this
        // screen.
        super.attach(context, newsDetailView);
        actionPresenter.attach(context, newsDetailView);
        celebrationPresenter.attach(context, newsDetailView);
        imageLoader.attach(context, newsDetailView);
    }

    public void createCelebrateLayout() {
        celebrationPresenter.shouldStartCelebrateAnim();
    }

    @Override
    public void detach() {
        // Tears down each helper and stops any running fade, so nothing keeps animating views
        // after the screen is gone.
        super.detach();
        celebrationPresenter.detach();
        actionPresenter.detach();
        imageLoader.detach();
        if (alphaAnimator != null)
            alphaAnimator.cancel();
    }

    public void doFavorite(NewsItem newsItem, NewsReadRecord record, boolean isNewsDetail) {
        actionPresenter.doFavorite(newsItem, record, isNewsDetail);
    }

    public void doLike(NewsItem newsItem) {
        actionPresenter.doLike(newsItem, true);
    }

    /**
     * Fades v1 in over 500 ms and hides v2 at once. Nothing happens if either view is null, if v1
     * is already visible, or if a fade is still running, so repeated scroll callbacks start one
     * fade per switch.
     */
    private void crossFadeViews(View v1, View v2) {
        if (v1 != null && v2 != null && v1.getVisibility() != View.VISIBLE) {
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                return;
            }
            v2.setVisibility(View.GONE);
            v1.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator.ofFloat(v1, View.ALPHA, 0.0f, 1.0f);
            alphaAnimator.setDuration(500L);
            alphaAnimator.start();
        }
    }

    /**
     * Carries the read source of the item the screen was opened with over to the stored entry,
     * defaulting to "main", and then logs the read for that entry.
     */
    private void copySourceAndLog(NewsItem source, NewsItem target) {
        String readSource = source.extras.getString("news_source", "main");
        target.extras.putString("news_source", readSource);
        sendReadLogOnly(target);
    }

    /**
     * A cache hit is checked by updateLocalNews. A miss goes to requestNewsContent, which loads
     * from the network or delivers null when offline.
     */
    private void loadNewsFromCache(final NewsItem news) {
        cache.query("id=?", new String[]{news.id}, new ResultCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> items) {
                if (items != null && items.size() > 0) {
                    updateLocalNews(cache, news, (NewsItem) items.get(0));
                } else {
                    requestNewsContent(news);
                }
            }
        });
    }

    /**
     * Used by fetchNewsContentOnly. When offline the callback gets null. A loaded item is passed
     * to the callback first and then saved to the shared cache.
     */
    private void loadNewsFromNetwork(final NewsItem news, final ResultCallback callback) {
        if (hasNetwork()) {
            newsRepository.loadDetail(news, new EventHandler<NewsItem>() {
                @Override
                public void handle(ApiError error, NewsItem newsItem) {
                    if (newsItem != null) {
                        if (callback != null) {
                            callback.onResult(newsItem);
                            cache.save(newsItem);
                        }
                    }
                }
            });
        } else {
            if (callback != null)
                callback.onResult(null);
        }
    }

    /**
     * Path for top items: it looks them up in the NewsPresenter store rather than the cache, so
     * any like-state update in updateLocalNews is written back to that store.
     */
    private void loadNewsFromServer(final NewsItem news) {
        newsPresenter.queryById(news.id, new NewsRecordView<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> items) {
                if (items != null && items.size() > 0) {
                    updateLocalNews(newsPresenter, news, (NewsItem) items.get(0));
                } else {
                    requestNewsContent(news);
                }
            }
        });
    }

    private void updateLocalNews(BaseDbPresenter presenter, NewsItem news, NewsItem entry) {
        // A stored entry with no content is still accepted if it is a topic, type 6 or a video,
        // because those are shown without article text.
        if (TextUtils.isEmpty(entry.getContent()) && !isHasContentType(entry)) {
            requestNewsContent(news);
        } else {
            // If the opened item carries a like state that differs from the stored one, the stored
            // copy takes it and is persisted through the store it came from, so a like set
            // elsewhere is kept.
            if (news.liked != null && news.liked != entry.liked) {
                entry.liked = news.liked;
                presenter.update(entry, "id=?", new String[]{entry.id});
            }
            deliverNewsContent(entry);
            copySourceAndLog(news, entry);
        }
    }

    /**
     * Returns false for null. Items matching this are delivered in fetchNewsContent without
     * loading any content.
     */
    public static boolean isHasContentType(NewsItem newsItem) {
        return newsItem != null && (newsItem.isTopic() || newsItem.type == 6 || newsItem.isVideo());
    }

    /**
     * Does nothing once the view is detached. Otherwise it shows the item, marks it selected and
     * saves it, in that order.
     */
    private void deliverNewsContent(NewsItem newsItem) {
        if (getView() != null) {
            getView().onFetchedNewsContent(newsItem);
            newsItem.selected = true;
            cache.saveNews(newsItem);
        }
    }

    /**
     * Offline, the view receives null instead of waiting for a load that cannot start.
     */
    private void requestNewsContent(NewsItem newsItem) {
        if (hasNetwork())
            loadNewsFromRepository(newsItem);
        else if (getView() != null) {
            getView().onFetchedNewsContent(null);
        }
    }

    public void loadImage(String url, JsCallback callback) {
        imageLoader.loadImage(url, callback);
    }

    /**
     * Only content-type items get a computed read source here, because fetchNewsContent shows them
     * directly and does not reach copySourceAndLog.
     */
    private void markReadSource(NewsItem newsItem) {
        if (isHasContentType(newsItem)) {
            String readSource = NewsActionHolder.getNewsSource(false, newsItem);
            newsItem.extras.putString("news_source", readSource);
            sendReadLogOnly(newsItem);
        }
    }

    /**
     * The result is dropped if the view has detached. A loaded item keeps the requesting item's
     * channel, is shown and cached, and for top items is also saved to the NewsPresenter singleton
     * and announced. showError runs whether or not an item arrived.
     */
    private void loadNewsFromRepository(final NewsItem news) {
        newsRepository.loadDetail(news, new EventHandler<NewsItem>() {
            @Override
            public void handle(ApiError error, NewsItem newsItem) {
                if (getView() != null) {
                    if (newsItem == null) {
                        getView().onFetchedNewsContent(null);
                    } else {
                        newsItem.channel = news.channel;
                        deliverNewsContent(newsItem);
                        cache.save(newsItem);
                        if (news.top) {
                            NewsPresenter.getInstance().saveNews(newsItem);
                            EventBus.getDefault().post(NewsItemRequest.forItemAt(newsItem, 9));
                        }
                    }
                    showError(error);
                }
            }
        });
    }

    /**
     * Chooses where content comes from, in this order: link or reported items as they are; top
     * items from the NewsPresenter store; content-type items not yet displayed delivered directly;
     * everything else from the cache. For example, a video with isDisplayed false is shown at once
     * with no lookup, while the same video once displayed goes through the cache.
     */
    public void fetchNewsContent(NewsItem newsItem) {
        // types 18 and 19 are link items whose content is already present
        if (newsItem.type == 18 || newsItem.type == 19 || newsItem.reported) {
            deliverNewsContent(newsItem);
            sendReadLogOnly(newsItem);
            newsItem.resetTemplate(newsItem.template);
            return;
        }

        if (newsItem.top) {
            loadNewsFromServer(newsItem);
        } else if (isHasContentType(newsItem) && !newsItem.isDisplayed()) {
            markReadSource(newsItem);
            deliverNewsContent(newsItem);
        } else {
            loadNewsFromCache(newsItem);
        }
    }

    /**
     * Loads the news content from the local cache, falling back to the network,
     * without marking the read source or sending the read log.
     */
    public void fetchNewsContentOnly(final NewsItem news, final ResultCallback callback) {
        // Here a cached row with empty content counts as a miss even for content-type items,
        // unlike updateLocalNews.
        cache.query("id=?", new String[]{news.id}, new ResultCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> list) {
                if (list != null && list.size() > 0) {
                    NewsItem detail = list.get(0);
                    if (!TextUtils.isEmpty(detail.getContent())) {
                        if (callback != null)
                            callback.onResult(detail);
                    } else {
                        loadNewsFromNetwork(news, callback);
                    }
                } else {
                    loadNewsFromNetwork(news, callback);
                }
            }
        });
    }

    /**
     * Clears the one-time "news_preload" flag and persists the item only when the flag was set.
     * Any exception, such as one from a missing json object, is printed and ignored.
     */
    public void handNewsWithPreload(NewsItem newsItem) {
        try {
            if (newsItem.json.optBoolean("news_preload")) {
                newsItem.json.remove("news_preload");
                cache.save(newsItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void fetchRelativeNews(NewsItem newsItem) {
        // The list is shown only if it is non-null and the presenter is still attached. Errors are
        // reported whenever a view exists.
        newsRepository.loadSimilar(newsItem, new ActionListener<List<NewsItem>>() {
            @Override
            public void handle(ApiError error, List<NewsItem> items) {
                if (getView() != null) {
                    if (items != null && isAttached())
                        getView().showRelativeNews(items);
                    showError(error);
                }
            }
        });
    }

    /**
     * Null input, a missing "related_articles" object or a parse exception all yield
     * Collections.EMPTY_LIST, which is immutable, so callers must not add to the result.
     */
    public List parseRelatedNewsFromRawJson(JSONObject json) {
        if (json != null) {
            try {
                JSONObject jsonObject = json.optJSONObject("related_articles");
                if (jsonObject != null)
                    return relatedNewsParser.parseNewsList(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Collections.EMPTY_LIST;
    }

    public void isLiked(String newsId) {
        actionPresenter.isLikeNews(newsId);
    }

    public void isNewsFavorited(String newsId, String newsDetailView, boolean isNews) {
        actionPresenter.isNewsFavorited(newsId, newsDetailView, isNews);
    }

    /**
     * Nothing starts for a null item or when the built media has an empty id. A null liked value
     * counts as not subscribed.
     */
    public void jumpToMediaActivity(NewsItem newsItem) {
        if (newsItem != null) {
            Intent intent = new Intent(getContext(), MediaDetailActivity.class);
            NewsMedia subscribeMedia = new NewsMedia();
            subscribeMedia.id = newsItem.shareUrl;
            subscribeMedia.name = newsItem.imageUrl;
            subscribeMedia.title = newsItem.imageUrl;
            subscribeMedia.subscribed = newsItem.liked == null ? false : newsItem.liked;
            subscribeMedia.iconUrl = newsItem.pageToken;
            subscribeMedia.link = newsItem.tagLine;
            subscribeMedia.hidden = newsItem.ad;
            if (!TextUtils.isEmpty(subscribeMedia.id)) {
                intent.putExtra("subscribe_bean", subscribeMedia);
                getContext().startActivity(intent);
            }
        }
    }

    public void preloadActivityImages() {
        celebrationPresenter.preloadCelebrationImages();
    }

    /**
     * Videos open the native video screen when the DeviceUtils app check passes, and the web video
     * screen otherwise. Topics open the GIF screen, and all other items open the article screen.
     * The item itself is handed over through NewsItemResolver before start, not through intent
     * extras.
     */
    public static void jumpToDetailActivity(Context context, int pos, NewsItem newsItem, String source) {
        Intent i = new Intent();
        i.putExtra("list_pos", pos);
        i.putExtra("news_source", source);
        if (newsItem.isVideo()) {
            if (DeviceUtils.isYoutubeInstalled(context)) {
                i.setClass(context, VideoDetailActivity.class);
            } else {
                i.setClass(context, WebVideoDetailActivity.class);
            }
        } else if (newsItem.isTopic()) {
            i.setClass(context, GifDetailActivity.class);
        } else {
            i.setClass(context, NewsDetailActivity.class);
        }
        NewsItemResolver.postNewsItem(newsItem);
        context.startActivity(i);
    }

    /**
     * Uses the same NewsItemResolver handoff as jumpToDetailActivity. Only the read record goes in
     * the intent.
     */
    public void report(NewsItem newsItem, NewsReadRecord record) {
        Intent intent = new Intent(getContext(), NewsReportActivity.class);
        intent.putExtra("news_read_record", record);
        NewsItemResolver.postNewsItem(newsItem);
        getContext().startActivity(intent);
    }

    /**
     * The threshold is the title height plus the subscribe view height. For example, with 120 + 80
     * = 200, a header top of -250 gives 50 > 0 and fades titleLayout in, while -150 fades
     * scrollTitleLayout back. Skipped while both heights are 0, before layout.
     */
    public void scrollTitle(DetailHeaderView headerView, View titleLayout, View scrollTitleLayout) {
        int contentHeight = headerView.getTitleView().getHeight() + headerView.getNewsSubscribeView().getHeight();
        if ((contentHeight > 0) && (scrollTitleLayout != null)) {
            if ((Math.abs(headerView.getTop()) - contentHeight) > 0) {
                crossFadeViews(titleLayout, scrollTitleLayout);
            } else {
                crossFadeViews(scrollTitleLayout, titleLayout);
            }
        }
    }

    public void sendFontChangeBroadcast(int fontSize) {
        Intent intent = new Intent("com.belvalin.fontsize.change");
        intent.putExtra("font_index", fontSize);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Offline is judged by the push manager, not hasNetwork. When offline, or when the async load
     * returns null or an empty json, the item is queued in NewsSyncManager. Otherwise the loaded
     * copy takes the original id and channel before the refresh event is posted.
     */
    public static void sendReadLogOnly(final NewsItem item) {
        if (!BelvaLinApp.getInstance().getPushManager().isOnline()) {
            NewsSyncManager.getInstance().saveNews(item);
        } else {
            newsRepository.loadDetailAsync(item, new EventHandler<NewsItem>() {

                @Override
                public void handle(ApiError error, NewsItem newsItem) {
                    if (newsItem == null || newsItem.isJsonEmpty()) {
                        NewsSyncManager.getInstance().saveNews(item);
                    } else {
                        newsItem.id = item.id;
                        newsItem.channel = item.channel;
                        postRefreshEvent(newsItem);
                    }
                }
            });
        }
    }

    /**
     * Top items are also saved to the store that loadNewsFromServer reads, keeping both copies in
     * step.
     */
    public void updateLikeStatus(NewsItem newsItem) {
        if (newsItem != null) {
            cache.save(newsItem);
            if (newsItem.top) {
                newsPresenter.saveNews(newsItem);
            }
        }
    }

    public void updateCommentCount(NewsItem newsItem) {
        if (newsItem != null) {
            // Sets the sticky flag before saving, then follows the same two-store rule as
            // updateLikeStatus.
            newsItem.sticky = true;
            cache.save(newsItem);
            if (newsItem.top) {
                newsPresenter.saveNews(newsItem);
            }
        }
    }

    /**
     * The push report is queued for later when offline, or when the result is null or false.
     */
    public void sendPushNewsId(final PushNewsItem pushNewsItem) {
        if (pushNewsItem != null) {
            if (hasNetwork()) {
                pushService.reportPushArticle(pushNewsItem, new CardListener<Boolean>() {
                    @Override
                    public void handle(ApiError error, Boolean result) {
                        if (result == null || !result)
                            NewsSyncManager.getInstance().savePushNews(pushNewsItem);
                    }
                });
            } else {
                NewsSyncManager.getInstance().savePushNews(pushNewsItem);
            }
        }
    }

    public void sendPushNewsId(String newsId, String newsSource, String json, String newsJa) {
        // Wraps the four strings in a PushNewsItem and sends it through the same report-or-queue
        // path.
        PushNewsItem newsItem = PushNewsItem.create();
        newsItem.pushId = newsId;
        newsItem.pushType = newsSource;
        newsItem.newsId = json;
        newsItem.pushAction = newsJa;
        sendPushNewsId(newsItem);
    }

    public void shareStatistics(NewsReadRecord record) {
        newsService.reportShare(record);
    }

    public void shareToMorePlatforms(NewsItem newsItem) {
        actionPresenter.shareToMorePlatforms(newsItem);
        // The featured flag is set whatever the share outcome.
        newsItem.featured = true;
    }

    public void updateFavNewsContent(NewsItem newsItem) {
        // Writes the item's current json into the "raw_json" field of its stored row.
        NewsPresenter.getInstance().updateField(newsItem, "raw_json", newsItem.json.toString());
    }

}
