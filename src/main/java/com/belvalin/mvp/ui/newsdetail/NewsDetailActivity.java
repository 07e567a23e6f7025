package com.belvalin.mvp.ui.newsdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.account.UserSession;
import com.belvalin.adapter.CommentAdapter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentList;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.dialog.comment.CommentInputDialog;
import com.belvalin.dialog.league.FontSizeDialog;
import com.belvalin.dialog.share.ArticleActionDialog;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailBridgeCallback;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.NormalNewsHeader;
import com.belvalin.mvp.ui.newsdetail.presenter.DetailTipPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;
import com.belvalin.mvp.ui.newsdetail.related.RelatedNewsTask;
import com.belvalin.mvp.ui.newsdetail.tracking.ReadTimeTracker;
import com.belvalin.mvp.ui.newsdetail.utils.NewsDetailHelper;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailView;
import com.belvalin.mvp.ui.newsdetail.widgets.LikeAndSourceHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.NoCommentView;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.RightShareLayout;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.FontSizeHelper;
import com.belvalin.widgets.FallCelebrateLayout;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.widgets.ScrollBarListView;
import com.belvalin.widgets.web.NewsWebView;
import com.flurry.android.FlurryAgent;
import com.simple.jsbridge.JsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Article detail screen. The article is read from the launch intent (NewsDetailHelper), its body
 * is fetched by NewsDetailPresenter and shown in the header of a list whose rows are the comments.
 * Subclasses change the header (GIF, YouTube, web video) through the protected hooks. When it
 * finishes, the result holds "list_pos" and the item ("news") with its like and comment counts.
 */
public class NewsDetailActivity extends BaseLoginActivity implements NewsDetailView, DetailBridgeCallback,
        QuickView.NewsActionListener, OriginNewsView.OriginWebListener, LikeAndSourceHeaderView.LikeListener,
        NoCommentView.RetryCommentListener, RightShareLayout.PlatformClickListener,
        CommentInputDialog.HideCommentListener, View.OnClickListener {

    protected DetailHeaderView headerView;
    /**
     * Field initializer, so the app instance must exist when the activity is constructed.
     */
    protected NetworkChangeMonitor networkMonitor = BelvaLinApp.getInstance().getPushManager();
    protected ImageView placeholderImage;
    /**
     * Main-looper handler for the delayed comment tip. Its callbacks are removed in onDestroy so
     * the tip never runs after the screen is gone.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shows the comment tip above the bottom bar.
     */
    protected DetailTipPresenter commentPresenter;
    protected View loadingView;
    protected View emptyView;
    protected View footerView;
    protected View contentView;
    /**
     * How many more times a failed article load is retried before the failure page shows.
     */
    protected int maxRetries = 3;
    protected NewsItem newsItem;
    protected NewsDetailPresenter newsPresenter = new NewsDetailPresenter();

    protected NewsDetailHelper detailHelper = new NewsDetailHelper();
    protected ScrollBarListView listView;
    protected CommentAdapter commentAdapter;
    protected CommentPresenter commentListPresenter = new CommentPresenter();
    protected RightShareLayout shareLayout;
    private TextView commentCountView;
    private ImageView favoriteButton;
    private ViewStub celebrationStub;
    private FallCelebrateLayout celebrationLayout;

    private PromotionPresenter promotionPresenter = new PromotionPresenter();
    private HDImagePresenter hdImagePresenter;
    private ScrollProgressCalculator scrollCalculator;
    private ReadTimeTracker readTracker = new ReadTimeTracker();
    private boolean contentLoaded = false;
    private boolean originShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void onBeforeCreate() {
        // Paired with NewsDetailLifecycle.unregister at the end of onDestroy.
        NewsDetailLifecycle.register(this);
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        // Must run before initViews and initHeader, which hand newsItem to the share layout and
        // the header.
        newsItem = detailHelper.initFromIntent(getIntent());
        initViews();
        initHeader();
        // Registered after the views exist because onEventMainThread writes to commentCountView.
        // It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();
        // Presenters are attached before fetchNews at the end of this method, so its callbacks
        // find them attached.
        newsPresenter.attach(this, this);
        commentListPresenter.attach(this, this);
        commentListPresenter.setCommentDialogListener(this);
        promotionPresenter.attach(this, this);
        hdImagePresenter = new HDImagePresenter(new HDImagePresenter.ImageConfig(getApplicationContext()));
        hdImagePresenter.attach(this, this);
        // Created only here, so it is null until onDataReady. The scroll listener and the delayed
        // tip check for that.
        commentPresenter = new DetailTipPresenter((ViewGroup) findViewByIdAndCast(R.id.detail_root), newsItem);
        commentPresenter.attach(this, this);

        detailHelper.reportLockScreenClick();
        detailHelper.reportNewsRead(getApplicationContext());
        detailHelper.reportPushClick(getApplicationContext(), newsPresenter);
        detailHelper.recordHistory();
        detailHelper.logPushDetailView(getApplicationContext());
        detailHelper.saveReadIds(getApplicationContext());
        // Paired with readTracker.finish in onDestroy.
        readTracker.start(newsItem, detailHelper.listPos);

        fetchNews();
    }

    protected void initViews() {
        listView = (ScrollBarListView) findViewByIdAndCast(R.id.detail_list);
        placeholderImage = (ImageView) findViewByIdAndCast(R.id.detail_placeholder);
        loadingView = findViewByIdAndCast(R.id.detail_loading);
        emptyView = findViewByIdAndCast(R.id.detail_empty);
        footerView = findViewByIdAndCast(R.id.detail_footer);
        contentView = findViewByIdAndCast(R.id.detail_content);
        celebrationStub = (ViewStub) findViewByIdAndCast(R.id.da);
        shareLayout = (RightShareLayout) findViewByIdAndCast(R.id.detail_share);
        shareLayout.setNews(newsItem);
        shareLayout.setOnClickPlatformListener(this);
        commentCountView = (TextView) findViewByIdAndCast(R.id.detail_comment_count);
        favoriteButton = (ImageView) findViewByIdAndCast(R.id.detail_favorite);

        findViewByIdAndCast(R.id.detail_comment_input).setOnClickListener(this);
        findViewByIdAndCast(R.id.detail_comments).setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        findViewByIdAndCast(R.id.detail_share_button).setOnClickListener(this);
        findViewByIdAndCast(R.id.detail_more).setOnClickListener(this);
        // Not every layout has a font button.
        View fontButton = findViewByIdAndCast(R.id.detail_font);
        if (fontButton != null) {
            fontButton.setOnClickListener(this);
        }
        showCommentCount();

        commentAdapter = new CommentAdapter();
        commentAdapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void commentReply(Comment comment, String highlightId) {
                commentListPresenter.showCommentDialog(newsItem, comment);
            }

            @Override
            public void clickCommentText(View view, Comment comment) {
                commentListPresenter.clickCommentText(view, comment, newsItem);
            }
        });
        commentAdapter.setLikeListener(new ClickListener<Comment>() {
            @Override
            public void onClick(Comment comment) {
                commentListPresenter.like(newsItem, comment);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passes the id of the last comment row as the paging point, or "" when the list
                // is empty.
                commentListPresenter.loadMoreComments(newsItem, getLastCommentId());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any movement marks the article as scrolled for the read tracker and hides the
                // comment tip.
                if (scrollState != SCROLL_STATE_IDLE) {
                    readTracker.setScrolled(true);
                    if (commentPresenter != null) {
                        commentPresenter.hideCommentTip();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Read progress is measured on the article page (the quick view) only.
                if (scrollCalculator != null && contentLoaded && view.getChildCount() > 0
                        && headerView.getDetailQuickView() != null) {
                    float percent = scrollCalculator.computePercent(listView);
                    promotionPresenter.checkReadComplete(percent, scrollCalculator.computePageIndex());
                }
            }
        });
    }

    protected void initHeader() {
        headerView = createHeaderView();
        headerView.setNewsItem(newsItem);
        headerView.setLikeListener(this);
        headerView.setNoCommentListener(this);
        headerView.setNewsActionListener(this);
        headerView.setOriginWebListener(this);
        headerView.toggleWebView();
        NewsWebView webView = getWebView();
        if (webView != null) {
            webView.attachBridge(this, this);
        }
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(commentAdapter);
        // Created after the header, so onScroll skips progress until both exist.
        scrollCalculator = createScrollCalculator();
        scrollCalculator.setHeaderView(headerView);
    }

    protected DetailHeaderView createHeaderView() {
        return new NormalNewsHeader(this);
    }

    protected ScrollProgressCalculator createScrollCalculator() {
        return new ScrollProgressCalculator();
    }

    /**
     * The view the article page is rendered in.
     */
    protected NewsWebView getWebView() {
        return headerView != null ? headerView.getDetailQuickView() : null;
    }

    protected boolean isLoadingViewMissing() {
        return loadingView == null || placeholderImage == null;
    }

    protected boolean hasContent() {
        // Content means body text, or a type that NewsDetailPresenter counts as having content.
        return newsItem != null && (!TextUtils.isEmpty(newsItem.getContent())
                || NewsDetailPresenter.isHasContentType(newsItem));
    }

    protected void showPlaceholder() {
        placeholderImage.setImageResource(R.drawable.detail_placeholder);
        placeholderImage.setVisibility(View.VISIBLE);
    }

    protected void fetchNews() {
        // When the loading views are missing, the fetch still runs with no indicator. The
        // placeholder shows only while there is no content yet.
        if (!isLoadingViewMissing()) {
            if (!hasContent()) {
                showPlaceholder();
            }
            loadingView.setVisibility(View.VISIBLE);
        }
        newsPresenter.fetchNewsContent(newsItem);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyView() {
        if (placeholderImage != null) {
            placeholderImage.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops loading more comments. Called when the article takes no comments or failed to load.
     */
    protected void hideFooter() {
        listView.finishLoading();
        listView.setLoadMoreStates(false);
    }

    protected void onEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void onLoadFailed() {
        hideLoading();
        hideEmptyView();
        hideFooter();
        // The no-comment view's retry goes to onRetryComment, which reloads the article when there
        // is no content.
        headerView.showNoComment();
    }

    protected void showVideoContent() {
        hideLoading();
    }

    /**
     * Runs once the article has been fetched.
     */
    protected void loadData() {
        // Without content nothing is bound, and the empty view set in onFetchedNewsContent stays
        // up.
        if (hasContent()) {
            bindHeader();
            bindContent();
        }
    }

    protected void bindHeader() {
        headerView.bindNewsItem(newsItem);
        headerView.restoreViews();
        if (headerView.getNewsLikeView() != null) {
            headerView.getNewsLikeView().showNews(newsItem);
        }
        headerView.showEmoji();
        shareLayout.setNews(newsItem);
        showCommentCount();
        newsPresenter.isNewsFavorited(UserSession.getInstance().getUser().id, newsItem.id, true);
    }

    /**
     * Renders the article (its page, or its original web page for link items), then loads the
     * comments and the related articles.
     */
    protected void bindContent() {
        QuickView quickView = headerView.getDetailQuickView();
        OriginNewsView originView = headerView.getOriginWebDetailView();
        if (quickView != null) {
            // The original web page is used only when there is no body text, the header has an
            // origin view and sourceName is set. Otherwise the article page is rendered.
            if (TextUtils.isEmpty(newsItem.getContent()) && originView != null
                    && !TextUtils.isEmpty(newsItem.sourceName)) {
                showOriginPage();
            } else {
                quickView.showNews(newsItem);
            }
        } else {
            // Headers without a quick view have nothing to wait for, so the content counts as
            // shown at once.
            onContentShown();
        }
        // Closed comments are never fetched and load-more is turned off.
        if (newsItem.commentsClosed) {
            hideFooter();
        } else {
            commentListPresenter.fetchCommentsFromServer(newsItem);
        }
        new RelatedNewsTask(this).execute();
        // The tip appears 5 seconds after binding, unless the screen is destroyed first.
        scheduleCommentTip();
    }

    protected void scheduleCommentTip() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commentPresenter != null) {
                    commentPresenter.showCommentTipWindow();
                }
            }
        }, 5000L);
    }

    private void onContentShown() {
        hideLoading();
        headerView.showLikeAndAd();
        shareLayout.slideIn();
        // onContentShown runs from several callbacks (page done, content finish, quick view
        // hidden, headers without a quick view). This flag makes beginRead run only once, and it
        // also turns on read-progress tracking in onScroll.
        if (!contentLoaded) {
            contentLoaded = true;
            promotionPresenter.beginRead(listView, headerView.getDetailQuickView(), newsItem);
        }
    }

    private void showOriginPage() {
        OriginNewsView originView = headerView.getOriginWebDetailView();
        if (originView != null) {
            // Read by onBackPressed and cleared again when the original page fails to load.
            originShown = true;
            headerView.onPageShown();
            originView.loadNews(newsItem);
        }
    }

    public List parseRelatedNewsFromRawJson() {
        return newsPresenter.parseRelatedNewsFromRawJson(newsItem.json);
    }

    public void fetchRelativeNews() {
        newsPresenter.fetchRelativeNews(newsItem);
    }

    private void showCommentCount() {
        if (commentCountView != null && newsItem != null) {
            // rank is the comment count shown; zero or below shows nothing.
            commentCountView.setText(newsItem.rank > 0 ? String.valueOf(newsItem.rank) : "");
        }
    }

    private String getLastCommentId() {
        int count = commentAdapter.getCount();
        return count > 0 ? ((Comment) commentAdapter.getItem(count - 1)).id : "";
    }

    private NewsReadRecord buildRecord() {
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = newsItem.id;
        record.template = newsItem.template;
        record.position = detailHelper.listPos;
        record.source = detailHelper.getSource();
        return record;
    }

    private void openComments() {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("list_pos", detailHelper.listPos);
        // The item travels through NewsItemResolver; only list_pos goes in the intent.
        NewsItemResolver.postNewsItem(newsItem);
        startActivity(intent);
    }

    private void showFontDialog() {
        FontSizeDialog dialog = new FontSizeDialog(this);
        dialog.setFontListener(new FontSizeDialog.FontChangeListener() {
            @Override
            public void onFont(int index, String size) {
                newsPresenter.sendFontChangeBroadcast(index);
                NewsWebView webView = getWebView();
                if (webView != null) {
                    // The size name is quoted into a call to the page's setFont function.
                    webView.loadUrl("javascript:setFont('" + FontSizeHelper.getInstance().getTextSizeName(index) + "')");
                }
            }
        });
        dialog.setReportListener(new FontSizeDialog.ReportListener() {
            @Override
            public void onReport() {
                newsPresenter.report(newsItem, buildRecord());
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detail_comment_input) {
            commentListPresenter.showCommentDialog(newsItem);
        } else if (id == R.id.detail_comments) {
            openComments();
        } else if (id == R.id.detail_favorite) {
            // Stays unclickable until onChangeFavIcon answers, so repeated taps cannot send
            // repeated requests.
            favoriteButton.setClickable(false);
            newsPresenter.doFavorite(newsItem, buildRecord(), true);
        } else if (id == R.id.detail_share_button) {
            newsPresenter.shareToMorePlatforms(newsItem);
            newsPresenter.shareStatistics(buildRecord());
        } else if (id == R.id.detail_more) {
            new ArticleActionDialog(this, newsItem, detailHelper.listPos).show();
        } else if (id == R.id.detail_font) {
            showFontDialog();
        }
    }

    /*
     * NewsDetailView
     */

    @Override
    public void onFetchedNewsContent(NewsItem item) {
        if (item == null) {
            // Post-decrement: with maxRetries at 3, retries happen at 3, 2 and 1, so the article
            // is fetched at most four times. The count drops even when offline, and offline fails
            // at once.
            if (maxRetries-- > 0 && networkMonitor.isOnline()) {
                fetchNews();
            } else {
                onLoadFailed();
            }
            return;
        }
        // The fetched item replaces the one read from the intent.
        newsItem = item;
        hideEmptyView();
        // With no content, loading and comment paging stop here, and loadData below binds nothing.
        if (!hasContent()) {
            onEmpty();
            hideLoading();
            hideFooter();
        }
        if (NewsDetailPresenter.isHasContentType(newsItem)) {
            showVideoContent();
        }
        loadData();
    }

    @Override
    public void showRelativeNews(List list) {
        headerView.showRelatedNews(list, newsItem);
    }

    @Override
    public View getShareLayout() {
        return shareLayout;
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void startCelebrateAnim(List celebrationUrls) {
        if (celebrationLayout == null) {
            // A ViewStub can be inflated only once, so the layout is kept and reused for later
            // celebrations.
            celebrationLayout = (FallCelebrateLayout) celebrationStub.inflate().findViewById(R.id.le);
        }
        celebrationLayout.startCelebration(celebrationUrls);
    }

    @Override
    public void onFetchedComments(CommentList comments) {
        listView.finishLoading();
        // Hot comments come first, then the rest. The adapter is cleared, so this replaces earlier
        // rows rather than adding to them.
        List all = new ArrayList();
        if (comments != null) {
            if (!CollectionUtils.isNullOrEmpty(comments.hotComments)) {
                all.addAll(comments.hotComments);
            }
            if (!CollectionUtils.isNullOrEmpty(comments.comments)) {
                all.addAll(comments.comments);
            }
        }
        commentAdapter.clear();
        if (all.isEmpty()) {
            headerView.showNoCommentView();
        } else {
            headerView.hideNoComment();
            commentAdapter.addAll(all);
        }
        newsPresenter.preloadActivityImages();
    }

    @Override
    public void onLoadMoreComment(List comments) {
        if (!CollectionUtils.isNullOrEmpty(comments)) {
            // Drops rows already in the adapter (by Comment equality) before appending, so
            // overlapping pages do not repeat comments. This edits the list that was passed in.
            comments.removeAll(commentAdapter.getItems());
            commentAdapter.getItems().addAll(comments);
            commentAdapter.notifyDataSetChanged();
        }
        // Runs for empty pages too, so the load-more footer never stays in its loading state.
        listView.finishLoading();
    }

    @Override
    public void onPostComment(Comment comment) {
        if (comment != null) {
            headerView.hideNoComment();
            commentAdapter.addFirst(comment);
            // The count goes up by one for each posted comment and is then shown and reported.
            newsItem.rank++;
            showCommentCount();
            newsPresenter.updateCommentCount(newsItem);
            newsPresenter.createCelebrateLayout();
        }
    }

    @Override
    public void likeSuccess(Comment comment) {
        commentAdapter.updateComment(comment);
    }

    @Override
    public void doLoginFacebook() {
        loginToFacebook();
    }

    @Override
    public void hideActionLayout() {
    }

    @Override
    public void onChangeFavIcon(boolean favorited, int iconRes, boolean animation) {
        // The favorite state is kept in top, so the result from finish carries it.
        newsItem.top = favorited;
        favoriteButton.setClickable(true);
        favoriteButton.setImageResource(iconRes);
        favoriteButton.setSelected(favorited);
    }

    @Override
    public void onChangeLikeIcon(NewsItem item, boolean like, boolean animation) {
        // With no item, only the like flag of the current article changes; the count is left as it
        // is.
        if (item == null) {
            newsItem.hot = like;
            headerView.refreshLikeAndEmoji(newsItem);
            return;
        }
        if (!animation) {
            // The tap, before the server answers: the count follows the new state here, as the
            // like is sent with an event (LikePresenter reverts it if the server refuses).
            item.index = like ? item.index + 1 : Math.max(0, item.index - 1);
        }
        // A different object for the same article is copied into newsItem. When item is newsItem
        // itself, it already holds the new state.
        if (item != newsItem && TextUtils.equals(item.id, newsItem.id)) {
            newsItem.hot = item.hot;
            newsItem.index = item.index;
        }
        headerView.refreshLikeAndEmoji(newsItem);
        newsPresenter.updateLikeStatus(newsItem);
    }

    /*
     * Page bridge
     */

    @Override
    public void onPlayVideo(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            // ACTION_VIEW throws when no app can handle the link; the error is caught and logged.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReload() {
        maxRetries = 3;
        fetchNews();
    }

    @Override
    public void webviewPageDone() {
        onContentShown();
    }

    @Override
    public void onLoadImage(String imageUrl, JsCallback responder) {
        newsPresenter.loadImage(imageUrl, responder);
    }

    @Override
    public void onTrackLog(String wutl, String gaid) {
        Map<String, String> params = new HashMap<>();
        params.put("id", wutl);
        params.put("gaid", gaid);
        FlurryAgent.logEvent("detail_track_log", params);
    }

    @Override
    public void clickThumb() {
        hdImagePresenter.clickThumb(shareLayout);
    }

    @Override
    public void clickGifThumb() {
        hdImagePresenter.clickGifThumb(shareLayout);
    }

    /*
     * Header listeners
     */

    @Override
    public void onLoadContentFinish() {
        onContentShown();
    }

    @Override
    public void onRestorePosition() {
    }

    @Override
    public void onProgress(int value) {
    }

    @Override
    public void onOriginLoadFailed() {
        originShown = false;
        headerView.onPageHidden();
        QuickView quickView = headerView.getDetailQuickView();
        if (quickView != null) {
            quickView.showNews(newsItem);
        }
    }

    @Override
    public void onProgressShow() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideQuickView() {
        onContentShown();
    }

    @Override
    public void like(ImageButton likeButton, TextView likeCount) {
        newsPresenter.doLike(newsItem);
    }

    @Override
    public void source() {
        showOriginPage();
    }

    @Override
    public void onRetryComment() {
        if (hasContent()) {
            commentListPresenter.fetchCommentsFromServer(newsItem);
        } else {
            onReload();
        }
    }

    @Override
    public void onClick(String platform) {
        // Any platform other than "facebook" shares to WhatsApp.
        if ("facebook".equals(platform)) {
            socialPresenter.shareNewsToFacebook(newsItem);
        } else {
            socialPresenter.shareToWhatsApp(newsItem);
        }
    }

    @Override
    public void hideComment() {
        commentListPresenter.dismissDialog();
    }

    /**
     * Index 6 comes from the comments screen after a comment was posted on this article.
     */
    public void onEventMainThread(NewsItemRequest event) {
        // Matched by article id; only the comment count (rank) is copied.
        if (event.index == 6 && event.newsItem != null && newsItem != null
                && TextUtils.equals(event.newsItem.id, newsItem.id)) {
            newsItem.rank = event.newsItem.rank;
            showCommentCount();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the comment dialog first, then leaves the original page, and only then
        // finishes.
        if (commentListPresenter.isCommentDialogShow) {
            commentListPresenter.dismissDialog();
            return;
        }
        // From the original web page, back returns to the article page when there is one.
        if (originShown && !TextUtils.isEmpty(newsItem.getContent())) {
            originShown = false;
            headerView.onPageHidden();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Hands the item back to the list that opened this screen (request 1000) with its position.
     */
    @Override
    public void finish() {
        // Without an item no result is set, and the caller gets the default result.
        if (newsItem != null) {
            Intent data = new Intent();
            data.putExtra("list_pos", detailHelper.listPos);
            data.putExtra("news", newsItem);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewsWebView webView = getWebView();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NewsWebView webView = getWebView();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Read metrics are taken before the header is recycled further down.
        float percent = scrollCalculator != null ? scrollCalculator.getPercent() : 0f;
        readTracker.setQuickView(headerView != null && headerView.getDetailQuickView() != null);
        readTracker.finish(newsItem, percent, detailHelper.getSource(), detailHelper.pushSdk);
        handler.removeCallbacksAndMessages(null);
        // Checked first because unregistering an object that is not registered is not expected by
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        newsPresenter.detach();
        commentListPresenter.detach();
        commentListPresenter.releaseHostActivity();
        promotionPresenter.detach();
        if (hdImagePresenter != null) {
            hdImagePresenter.detach();
        }
        if (commentPresenter != null) {
            commentPresenter.detach();
        }
        if (headerView != null) {
            headerView.recycle();
        }
        // Unregistered after every presenter is detached, just before the base class tears down.
        NewsDetailLifecycle.unregister(this);
        super.onDestroy();
    }
}
