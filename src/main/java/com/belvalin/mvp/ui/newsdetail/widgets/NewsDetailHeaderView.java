/*
 * Builds the header of a news detail screen: a WebView showing the article, either loaded from a
 * remote url or as HTML built from the NewsItem, plus a status area for empty or error states, a
 * native ad slot, a related-news list and an article list. The constructor inflates the layout
 * from getLayoutResId, finds child views through a ViewFinder, and creates the WebView either at
 * once or after a one-second delay. Callers inject presenters, the JavaScript controller and
 * listeners through setters and then call loadNews. loadContent starts the ad, related-news and
 * comment fetches, and the public show methods display results and states. release destroys the
 * WebView and hands article view holders back to a shared pool.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalin.ad.NativeAdListener;
import com.belvalin.ad.NativeAdPresenter;
import com.belvalin.adapters.feed.viewholders.ads.nativead.NativeAdViewHolder;
import com.belvalin.adapters.news.RelatedNewsAdapter;
import com.belvalin.adapters.news.items.ArticleAdapter;
import com.belvalin.adapters.news.items.ArticleViewHolder;
import com.belvalin.adapters.news.items.ViewHolderPool;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.data.history.ReadHistoryStore;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.html.NewsHtmlBuilder;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.utils.DensityUtils;
import com.belvalin.utils.NewsActionTracker;
import com.belvalin.utils.ViewFinder;
import com.belvalin.widgets.ListLinearLayout;
import com.belvalin.widgets.ScrollableWebview;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailHeaderView extends LinearLayout implements NativeAdListener {

    /**
     * These colors are static, so every instance shares them, and each constructor overwrites them
     * from resources as its last step.
     */
    private static int emptyTextColor;
    private static int errorTextColor;
    private static int errorBackgroundColor;
    public View relatedView;
    public RelatedNewsAdapter relatedAdapter;
    NewsDetailActivity.WebviewJsController jsController;
    ScrollableWebview webView;
    ProgressBar loadingBar;
    CommentPresenter commentPresenter;
    int currentIndex;
    int lastIndex;
    ListLinearLayout relatedList;
    NewsActionListener newsActionListener;
    ArticleAdapter articleAdapter = new ArticleAdapter();
    boolean newsLoaded = false;
    private NativeAdPresenter adPresenter = new NativeAdPresenter();
    private View retryView;
    private ViewStub relatedStub;
    private WebChromeClient chromeClient;
    boolean pendingLoad = false;
    /**
     * Holds the ArticleViewHolders created by showArticleList, so that release can return them to
     * ViewHolderPool.
     */
    List articleViews = new ArrayList();
    private NewsDetailPresenter detailPresenter;
    /**
     * Grows by one id on each related-article click, keeping duplicates, and the whole list is
     * recorded against the current article.
     */
    private ArrayList relatedArticleIds = new ArrayList();
    protected NewsItem newsItem;
    private LinearLayout relatedContainer;
    private TextView statusText;
    private View statusView;
    private View statusBackground;
    private ViewGroup webContainer;
    private ViewGroup relatedSection;
    private ProgressBar commentLoadingBar;
    private ViewFinder viewFinder;
    private SocialPresenter sharePresenter;


    public NewsDetailHeaderView(Context context) {
        this(context, null);
    }


    public NewsDetailHeaderView(Context context, NewsItem newsItem) {
        this(context, null, newsItem);
    }

    /**
     * getLayoutResId is called here, before any subclass fields are assigned, so an override must
     * return its layout without depending on subclass instance state.
     */
    public NewsDetailHeaderView(Context context, AttributeSet attrs, NewsItem newsItem) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.newsItem = newsItem;
        LayoutInflater.from(context).inflate(getLayoutResId(), this);


        // The ViewFinder must exist before any findView call below.
        viewFinder = new ViewFinder(this);
        loadingBar = (ProgressBar) findView(R.id.i9);
        webContainer = (ViewGroup) findView(R.id.i_);

        statusView = findView(R.id.hw);

        statusText = (TextView) findView(R.id.hx);
        statusBackground = findView(R.id.hy);
        retryView = findViewById(R.id.ic);

        relatedStub = (ViewStub) findView(R.id.ib);
        commentLoadingBar = (ProgressBar) findView(R.id.bq);

        // type 15 items may defer creating the WebView by a second
        if (newsItem != null && newsItem.type == 15 && DensityUtils.shouldDelayWebView(context)) {
            // While this delay runs, webView is still null, which is why several methods below
            // check it before use.
            postDelayed(new DelayedInitRunnable(this), 1000);
        } else {
            initWebView();
        }

        adPresenter.attach(getContext().getApplicationContext(), this);


        final Resources resources = getResources();
        emptyTextColor = resources.getColor(R.color.a7);
        errorTextColor = resources.getColor(R.color.ag);
        errorBackgroundColor = resources.getColor(R.color.aq);
    }

    private void showStatus(int msgId, int textColor, int backgroundColor) {
        statusText.setText(msgId);
        statusText.setTextColor(textColor);
        statusBackground.setBackgroundColor(backgroundColor);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * The position indexes articleAdapter, so it must come from a click on the article list that
     * showArticleList filled.
     */
    private void onRelatedItemClicked(int position) {
        NewsItem newsItem = (NewsItem) articleAdapter.getItem(position);

        relatedArticleIds.add(newsItem.id);

        ReadHistoryStore.record(this.newsItem, "related_article_id", relatedArticleIds);
        NewsActionTracker.getInstance().onNewsClicked(getContext(), position, newsItem, "related");
    }

    /**
     * The stub is inflated only while it can still be found, and its inflated root is cast to
     * TextView.
     */
    private void showSummary(NewsItem newsItem) {
        ViewStub descStub = (ViewStub) findView(R.id.ia);
        if (descStub != null) {
            ((TextView) descStub.inflate()).setText(newsItem.summary);
        }
    }

    private void scheduleDelayedScroll() {
        if (webView != null) {
            webView.postDelayed(new ScrollRunnable(this), 800);
        }
    }


    /**
     * Runs only when the item type is neither 11 nor 6 nor 9, and it then needs setDetailPresenter
     * to have been called.
     */
    private void loadRelatedIfNeeded() {
        if (!isSpecialType() && shouldShowWeb()) {
            detailPresenter.fetchRelativeNews(newsItem);
        }
    }

    /**
     * The check is posted on webView, so it fires one second after a url load starts.
     */
    private void scheduleLoadCheck() {
        LoadCheckRunnable runnable = new LoadCheckRunnable(this);
        webView.postDelayed(runnable, 1000);
    }


    /**
     * Reads the app config on every call, so a change takes effect on the next loadContent.
     */
    final boolean isFeatureEnabled() {
        return BelvaLinApp.getInstance().getConfig().isFeatureEnabled();
    }

    protected View findView(int resId) {
        return (View) viewFinder.find(resId);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        Context context = getContext();
        Context applicationContext = context.getApplicationContext();
        webView = new ScrollableWebview(applicationContext);
        webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        webView.setMinimumHeight(DensityUtils.dpToPx(context, 160.0F));
        webContainer.setMinimumHeight(DensityUtils.dpToPx(context, 160.0F));

        webView.setWebViewClient(new WebViewClientImpl(this));
        chromeClient = new WebChromeClientImpl(this);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(2);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath("");
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);

    }

    /**
     * Marks the item as loaded, then picks a path. For a web url it shows the loading bar, removes
     * the AndroidImgHandler bridge so the remote page does not get it, loads the url and schedules
     * a load check. Otherwise it renders local HTML through loadNewsHtml.
     */
    public void loadNews(NewsItem newsItem) {
        this.newsItem = newsItem;
        newsLoaded = true;

        if (this.newsItem.useWebUrl) {
            loadingBar.setVisibility(View.VISIBLE);
            webView.removeJavascriptInterface("AndroidImgHandler");
            webView.loadUrl(this.newsItem.url);
            scheduleLoadCheck();
        } else {
            loadNewsHtml();
        }
    }

    /**
     * Runs the page's setFont function with fontType placed inside single quotes, and does nothing
     * while webView is null.
     */
    public void setFont2(String fontType) {
        if (webView != null) {
            webView.loadUrl("javascript:setFont('" + fontType + "')");
        }
    }

    /**
     * A null or empty list is ignored, and any list shown before stays as it is. A ViewStub can be
     * inflated only once, so the inflated view and list are kept and reused. Each call builds a
     * fresh adapter with new click listeners.
     */
    public void showRelatedNews(List relatedNews) {
        if (relatedNews != null && relatedNews.size() > 0) {
            if (relatedView == null) {
                relatedView = relatedStub.inflate();
                relatedList = (ListLinearLayout) relatedView.findViewById(R.id.kd);
            }
            relatedAdapter = new RelatedNewsAdapter(R.layout.b2);
            relatedAdapter.setOnItemClickListener(new RelatedClickListener(this));
            relatedAdapter.setOnItemLongClickListener(new RelatedLongClickListener(this));

            relatedAdapter.setItems(relatedNews);
            relatedList.setAdapter(relatedAdapter);
        }
    }

    /**
     * Order: show the status area (skipped for type 11), tell the listener to dismiss its loading
     * view, and start the ad load. The ad loads even when the feature flag is off, while related
     * news and comments load only when it is on. Comments also need the item type to differ from
     * 11 and a comment presenter to be set.
     */
    protected void loadContent() {
        if (!isSpecialType()) {
            statusView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
        }

        if (newsActionListener != null) {
            newsActionListener.onDismissLoadingView();
        }

        adPresenter.loadAd();

        if (!isFeatureEnabled()) {
            return;
        }

        loadRelatedIfNeeded();

        if (!isSpecialType() && commentPresenter != null) {
            commentLoadingBar.setVisibility(View.VISIBLE);
            commentPresenter.fetchCommentsFromServer(newsItem);
            commentPresenter.fetchHostComments(newsItem);
        }
    }

    /**
     * Rows are appended to relatedContainer and not cleared here, and only release removes them.
     * With 3 articles, indexes 0 and 1 get a divider and index 2 does not, giving row, divider,
     * row, divider, row. Type 15 items get the special row style.
     */
    public void showArticleList(List articles) {
        if (relatedContainer == null) {
            relatedContainer = (LinearLayout) findView(R.id.eg);
            relatedSection = (ViewGroup) findView(R.id.ec);
        }

        articleAdapter.setItems(articles);

        articleAdapter.setOnItemClickListener(new ArticleClickListener(this));

        for (int i = 0; i < articles.size(); i++) {
            View row = articleAdapter.getView(i, null, relatedContainer);
            relatedContainer.addView(row);
            final Object tag = row.getTag();
            if (tag instanceof ArticleViewHolder) {
                ArticleViewHolder holder = (ArticleViewHolder) tag;
                holder.setSpecialStyle(newsItem.type == 15);
                articleViews.add(holder);
                // a divider goes between rows, not after the last one
                if (holder != null && holder.divider != null) {
                    if (i < articles.size() - 1) {
                        relatedContainer.addView(holder.divider);
                    }
                }
            }
        }

        // isShown also checks ancestors, so this runs whenever the section or any parent is
        // hidden.
        if (!relatedSection.isShown()) {
            relatedSection.setVisibility(View.VISIBLE);
        }
    }

    public void refreshRelatedNews() {
        if (relatedAdapter != null) {
            relatedAdapter.notifyDataSetChanged();
        }
    }


    protected boolean isSpecialType() {
        return (newsItem.type == 11);
    }

    protected boolean shouldShowWeb() {
        return newsItem.type != 6
                && newsItem.type != 9;
    }

    /**
     * Hides the loading bar because local HTML needs no network load, and re-adds the bridge that
     * loadNews removes for url pages.
     */
    public void loadNewsHtml() {
        loadingBar.setVisibility(View.GONE);
        if (webView != null) {
            if (jsController != null) {
                webView.addJavascriptInterface(jsController, "AndroidImgHandler");
            }
            String result = NewsHtmlBuilder.build(newsItem);
            webView.loadDataWithBaseURL("", result, "text/html", "utf8", "404");
        }
    }

    /**
     * showNoData makes the status view visible, and the two lines after it then hide the status
     * view and its background again. The end result is an empty page with the retry and comment
     * loading views hidden.
     */
    public void showEmptyPage() {
        if (webView != null) {
            String result = NewsHtmlBuilder.build(NewsItem.createEmpty());
            webView.loadDataWithBaseURL("", result, "text/html", "utf8", "404");
        }

        showNoData();
        statusView.setVisibility(View.GONE);
        statusBackground.setVisibility(View.GONE);
    }

    protected int getLayoutResId() {
        return R.layout.bb;
    }

    /**
     * Unlike showError, this hides the retry view.
     */
    public void showNoData() {
        retryView.setVisibility(View.GONE);
        // Empty state uses its own text color on the shared status background.
        showStatus(R.string.d7, emptyTextColor, errorBackgroundColor);
        commentLoadingBar.setVisibility(View.GONE);
    }

    public void showError() {
        retryView.setVisibility(View.VISIBLE);
        showStatus(R.string.ba, errorTextColor, errorBackgroundColor);
        commentLoadingBar.setVisibility(View.GONE);
    }

    public ScrollableWebview getWebView() {
        return webView;
    }

    /**
     * The WebView is removed from its container before being destroyed, and the field is set to
     * null so later null checks skip it. The holder list is cleared after recycling, so a second
     * release recycles nothing. relatedContainer is null if showArticleList never ran.
     */
    public synchronized void release() {
        webContainer.removeAllViews();
        if (webView != null) {
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        ViewHolderPool.getInstance().recycle(articleViews);
        articleViews.clear();
        if (relatedContainer != null) {
            relatedContainer.removeAllViews();
        }
    }

    /**
     * Clearing the click listener leaves the article adapter holding no callback into this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        adPresenter.detach();
        articleAdapter.setOnItemClickListener((AdapterView.OnItemClickListener) null);
    }

    @Override
    public void onLoadNativeAd(final NewsItem newsItem) {
        View view = findView(R.id.le);
        int padding8 = DensityUtils.dpToPx(getContext(), 8.0F);
        view.setVisibility(View.VISIBLE);
        final int paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight();
        view.setPadding(paddingLeft, padding8, paddingRight, padding8);
        view.setBackgroundColor(getResources().getColor(R.color.az));
        NativeAdViewHolder viewHolder = new NativeAdViewHolder(view);
        view.findViewById(R.id.l7).setVisibility(View.GONE);
        viewHolder.bind(0, newsItem);
        viewHolder.setOnAdClickListener(new NativeAdClickListener(this, newsItem));
    }

    public void setCommentPresenter(CommentPresenter commentPresenter) {
        this.commentPresenter = commentPresenter;
    }

    public void setDetailPresenter(NewsDetailPresenter detailPresenter) {
        this.detailPresenter = detailPresenter;
    }

    /**
     * Adds the bridge at once only for HTML-rendered or not-yet-known items, and loadNewsHtml adds
     * it again when it renders.
     */
    public void setJsController(NewsDetailActivity.WebviewJsController jsController) {
        this.jsController = jsController;
        if (webView != null && (newsItem == null || !newsItem.useWebUrl)) {
            webView.addJavascriptInterface(jsController, "AndroidImgHandler");
        }
    }

    public void setNewsActionListener(NewsActionListener newsActionListener) {
        this.newsActionListener = newsActionListener;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public void setSharePresenter(SocialPresenter sharePresenter) {
        this.sharePresenter = sharePresenter;
    }

}
