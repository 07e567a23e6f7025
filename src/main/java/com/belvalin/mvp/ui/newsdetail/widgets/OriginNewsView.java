/*
 * A WebView that loads a news item's source page and reports progress, errors and a
 * hide-quick-view signal to an OriginWebListener. init blocks network images; onPageReady unblocks
 * them and, 200 ms later, asks the listener to hide the quick view unless an error was latched. A
 * page counts as ready once its content reaches minContentHeight, or once progress hits 100 while
 * pageReady holds. A URL override to a different address clears pageReady until the next
 * onPageStarted. loadNews works once per instance and starts a once-a-second loop that restores
 * the last non-zero size whenever the view collapses to 0x0.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.web.NewsWebView;

public class OriginNewsView extends NewsWebView {
    boolean loadingFromItem = false;
    /**
     * Starts true so the first page load can reach onPageReady; a redirect to a different URL sets
     * it false until onPageStarted sets it back.
     */
    private boolean pageReady = true;
    /**
     * Pixel threshold for hasEnoughContent, set in the constructor from 100dp through
     * DeviceUtils.dpToPx.
     */
    private int minContentHeight = 0;
    /**
     * Latched by loadNews so that later calls return without loading anything.
     */
    boolean itemLoaded = false;
    /**
     * Set only when the delayed hide actually runs; after that onProgress stops calling
     * onPageReady, though onPageFinished does not check it.
     */
    private boolean quickViewHidden;
    protected NewsItem newsItem;
    private OriginWebListener webListener;
    private String currentUrl;
    /**
     * Latches on the first reported error; afterwards onProgress and onPageFinished return early
     * and later errors are not reported again.
     */
    private boolean loadFailed;

    public interface OriginWebListener {
        void onProgress(int value);

        void onOriginLoadFailed();

        void onProgressShow();

        void onHideQuickView();
    }

    private boolean hasEnoughContent() {
        return this != null && getContentHeight() >= minContentHeight;
    }

    /**
     * The 200 ms task rechecks loadFailed when it runs, so an error that arrives inside that
     * window still suppresses the hide signal.
     */
    private void onPageReady() {
        pageReady = true;
        if (this != null) {
            getSettings().setBlockNetworkImage(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webListener != null) {
                        if (!loadFailed) {
                            quickViewHidden = true;
                            webListener.onHideQuickView();
                        }
                    }
                }
            }, 200);
        }
    }

    public OriginNewsView(Context context) {
        this(context, null);
    }

    public OriginNewsView(Context context, NewsItem item) {
        super(context, null);
        type = 1;
        this.newsItem = item;
        minContentHeight = DeviceUtils.dpToPx(context, 100);
        // init seeds currentUrl from newsItem, so it has to run after the field is assigned.
        init();

    }

    int savedWidth, savedHeight;

    // Restores the last non-zero size whenever the view collapses to 0x0
    private void keepLayoutSize() {
        // The task reposts itself every 1000 ms and has no exit of its own; release clears pending
        // callbacks from the view's handler.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                if (OriginNewsView.this != null) {
                    if (getWidth() > 0 && getHeight() > 0) {
                        savedWidth = getWidth();
                        savedHeight = getHeight();
                    }
                    // savedHeight > 0 means a real size was captured earlier. For example, a view
                    // last seen at 1080x1500 that drops to 0x0 gets 1080x1500 written back into
                    // its layout params.
                    if (savedHeight > 0 && getHeight() == 0 && getWidth() == 0) {
                        ViewGroup.LayoutParams params = getLayoutParams();
                        params.width = savedWidth;
                        params.height = savedHeight;
                        setLayoutParams(params);
                    }
                    postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        setMinimumHeight(DeviceUtils.dpToPx(getContext(), 160));
        setMinimumHeight(DeviceUtils.dpToPx(getContext(), 160));
        if (newsItem != null) {
            currentUrl = newsItem.sourceName;
        }
        // Network images stay off until onPageReady turns them back on.
        getSettings().setBlockNetworkImage(true);
        getSettings().setSupportMultipleWindows(true);
        setNewsListener(new NewsWebListener() {
            @Override
            public void onProgress(WebView view, int progress) {
                if (loadFailed) {
                    return;
                }
                // Example with a 300px threshold: progress 60 with 350px of content already
                // triggers readiness. With 200px of content, readiness waits for progress 100 and
                // pageReady true.
                if ((hasEnoughContent() || (pageReady && progress >= 100)) && !quickViewHidden) {
                    onPageReady();
                }
                if (webListener != null) {
                    webListener.onProgress(progress);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageReady) {
                    if (loadFailed) {
                        return;
                    }
                    onPageReady();
                }
            }

            @Override
            public void onUrlOverride(WebView view, String url) {
                // Any URL that differs from currentUrl, ignoring case, is treated as a redirect,
                // so a 100% progress for the old page cannot mark readiness until onPageStarted
                // restores the flag.
                if (!url.equalsIgnoreCase(currentUrl)) {
                    pageReady = false;
                    currentUrl = url;
                }
            }

            @Override
            public void onPageError() {
                // The error latches only while a listener is set; errors before
                // setOriginWebListener leave loadFailed false.
                if (webListener != null) {
                    if (loadFailed) {
                        return;
                    }
                    webListener.onOriginLoadFailed();
                    loadFailed = true;
                }
            }

            @Override
            public void onPageStarted() {
                if (webListener != null) {
                    webListener.onProgressShow();
                }
                pageReady = true;
            }
        });
    }

    public void loadNews(NewsItem item) {
        if (itemLoaded) {
            return;
        }
        loadingFromItem = true;

        loadUrl(item.sourceName);

        // Recording the loaded URL keeps an override to that same address from being treated as a
        // redirect.
        currentUrl = item.sourceName;
        keepLayoutSize();
        itemLoaded = true;

    }

    /**
     * Removes child views and pending handler callbacks, including the size loop when it is queued
     * there, then detaches the web listener before NewsWebView's clearAll.
     */
    public synchronized void release() {
        removeAllViews();

        if (this != null) {
            if (getHandler() != null) {
                getHandler().removeCallbacksAndMessages(null);
            }
            setNewsListener(null);
            clearAll();
        }
    }

    public void setNewsItem(NewsItem item) {
        this.newsItem = item;
        // Updates only the redirect comparison URL; nothing is loaded here.
        currentUrl = item.sourceName;
    }

    public void setOriginWebListener(OriginWebListener listener) {
        this.webListener = listener;
    }
}
