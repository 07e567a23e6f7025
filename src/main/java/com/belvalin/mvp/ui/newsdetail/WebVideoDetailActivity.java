/*
 * Shows a video story through a NewsWebView instead of a native player. The web view is built in
 * code, added to a container from the layout, and handed to the YoutubeWebViewHeader. loadData
 * renders the news into the web view at once and binds header and content one second later if
 * content exists by then. Web view pause and resume follow the activity lifecycle, and a Label
 * event with code 3 for the current item's id files a YouTube error report.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;
import android.widget.RelativeLayout;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.event.Label;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.YoutubeWebViewHeader;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressCalculator;
import com.belvalin.mvp.ui.newsdetail.progress.WebScrollProgressCalculator;
import com.belvalin.widgets.web.NewsWebView;

public class WebVideoDetailActivity extends NewsDetailActivity {
    private NewsWebView webView;
    private RelativeLayout webContainer;

    /**
     * The web view is built with the application context rather than the activity, and sized to
     * the container's full width and its content's height.
     */
    private void initWebView() {
        webContainer = (RelativeLayout) findViewByIdAndCast(R.id.he);
        webView = new NewsWebView(BelvaLinApp.getInstance());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(params);
        webContainer.addView(webView);
    }

    private YoutubeWebViewHeader getWebHeader() {
        return (YoutubeWebViewHeader) headerView;
    }

    @Override protected NewsWebView getWebView() {
        return webView;
    }

    /**
     * Runs after 3000 ms, and commentPresenter is checked inside run because that is when it is
     * used.
     */
    @Override protected void scheduleCommentTip() {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if(commentPresenter!=null) {
                    commentPresenter.showCommentTipWindow();
                }
            }
        }, 3000L);
    }

    @Override protected void onLoadFailed() {
        // After the parent's failure handling, the web view is also told to render its failed
        // state.
        super.onLoadFailed();
        webView.renderNewsFailed();
    }

    @Override protected boolean isLoadingViewMissing() {
        return loadingView == null;
    }

    @Override protected DetailHeaderView createHeaderView() {
        return new YoutubeWebViewHeader(this);
    }

    @Override protected int getLayoutId() {
        return R.layout.ar;
    }

    @Override protected void initViews() {
        super.initViews();
        initWebView();
    }

    @Override protected void initHeader() {
        super.initHeader();
        // The header gets the same web view that loadData renders into; the title is styled only
        // when the header has one.
        getWebHeader().setWebView(webView);

        if(headerView.getTitleView() != null) {
            headerView.getTitleView().applyStyle(this);
        }
    }

    @Override protected void onDestroy() {
        // The null check covers the case where the web view was never created; it is cleared
        // before super.onDestroy runs.
        if(maxRetries<0) {
            maxRetries = 2;
        }
        if(webView!=null) {
            webView.clearAll();
        }
        super.onDestroy();
    }

    public void onEventMainThread(Label label) {
        // Reports a YouTube error only when the label code is 3 and the label text equals the
        // current item's id, ignoring case; nothing happens while newsItem is null.
        if(label.code == 3 && newsItem!=null && newsItem.id.equalsIgnoreCase(label.label)) {
            ReportPresenter.reportYoutubeVideoError(newsItem);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override protected void onStop() {
        super.onStop();
        webView.onPause();
    }

    @Override protected ScrollProgressCalculator createScrollCalculator() {
        return new WebScrollProgressCalculator();
    }

    /**
     * Rendering starts at once, while binding waits 1000 ms and is skipped if hasContent is still
     * false then; the load event is logged with false right away, before the delayed bind.
     */
    @Override protected void loadData() {
        webView.renderNews(newsItem);

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if(hasContent()) {
                    bindHeader();
                    bindContent();
                }
            }
        }, 1000L);

        AnalyticsEvents.logYoutubeLoad(false);
    }

    @Override protected void showPlaceholder() {
        placeholderImage.setImageBitmap(null);
        placeholderImage.setVisibility(View.VISIBLE);
    }

    @Override protected void hideFooter() {
        super.hideFooter();
        footerView.setVisibility(View.GONE);
    }

    @Override protected void showVideoContent() {
        super.showVideoContent();
        contentView.setVisibility(View.VISIBLE);
    }

    @Override protected void fetchNews() {
        // The loading view is shown only when the layout provides one, and then the presenter
        // fetches the item's content.
        if(loadingView!=null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        newsPresenter.fetchNewsContent(newsItem);
    }
}
