package com.belvalin.widgets.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailBridgeCallback;
import com.belvalin.mvp.ui.newsdetail.bridge.DetailJsBridge;
import com.belvalin.mvp.ui.newsdetail.html.NewsHtmlBuilder;
import com.simple.jsbridge.JsBridge;

/**
 * Web view that renders a news item through NewsHtmlBuilder and talks to the page through a
 * DetailJsBridge. type is 1 for the original page and 2 for the quick view.
 */
public class NewsWebView extends WebView {
    /**
     * Base url of rendered pages, so the bundled assets (file:///android_asset/html/...) load.
     */
    private static final String BASE_URL = "file:///android_asset/html/";

    protected int type;
    protected DetailJsBridge jsBridge;
    private NewsWebListener newsListener;

    /**
     * Page events: onPageStarted when a page starts loading, onPageFinished when it has loaded,
     * onPageError when it fails to load.
     */
    public interface NewsWebListener {
        void onProgress(WebView view, int progress);

        void onPageFinished(WebView view, String url);

        void onUrlOverride(WebView view, String url);

        void onPageError();

        void onPageStarted();
    }

    public NewsWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("utf-8");

        // Created before the chrome client, which is built around it.
        jsBridge = new DetailJsBridge("detail", this);
        setWebChromeClient(new JsBridge(jsBridge) {
            @Override
            protected void handleConsoleMessage(ConsoleMessage consoleMessage) {
                // super runs first; then every console message, whatever its level, is logged as a
                // js error.
                super.handleConsoleMessage(consoleMessage);
                reportJsError(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The listener is optional and is nulled by clearAll, so every callback checks it.
                if (newsListener != null) {
                    newsListener.onProgress(view, newProgress);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (newsListener != null) {
                    newsListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (newsListener != null) {
                    newsListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The listener gets no error code, description or url.
                if (newsListener != null) {
                    newsListener.onPageError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (newsListener != null) {
                    newsListener.onUrlOverride(view, url);
                }
                // false lets the WebView load the url itself; the listener is only told about it.
                return false;
            }
        });
    }

    public void setNewsListener(NewsWebListener listener) {
        this.newsListener = listener;
    }

    /**
     * Lets the page's bridge calls reach the detail screen.
     */
    public void attachBridge(Activity activity, DetailBridgeCallback callback) {
        // Does nothing after clearAll, once the bridge is gone.
        if (jsBridge != null) {
            jsBridge.attach(activity);
            jsBridge.setCallback(callback);
        }
    }

    public void renderNews(NewsItem item) {
        // A null item is ignored and the current page stays.
        if (item == null) {
            return;
        }
        if (jsBridge != null) {
            // Set before the load starts, so the bridge already holds the item when the page
            // begins calling it.
            jsBridge.setNewsItem(item);
        }
        // The asset base url lets relative asset paths in the built HTML resolve; utf-8 matches
        // the default encoding set above.
        loadDataWithBaseURL(BASE_URL, NewsHtmlBuilder.buildHtml(item), "text/html", "utf-8", null);
    }

    /**
     * Renders a page without data, which main.js shows as a load failure with a retry.
     */
    public void renderNewsFailed() {
        // The empty item from NewsItem.create() is what the page shows as a failure.
        loadDataWithBaseURL(BASE_URL, NewsHtmlBuilder.buildHtml(NewsItem.create()), "text/html", "utf-8", null);
    }

    /**
     * Detaches the bridge and destroys the view; it cannot be used afterwards.
     */
    public void clearAll() {
        // Listener and bridge are cut first, so no callback reaches the screen during teardown.
        // destroy() comes last.
        newsListener = null;
        stopLoading();
        if (jsBridge != null) {
            jsBridge.setCallback(null);
            jsBridge.detach();
            jsBridge = null;
        }
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroy();
    }

    public static void reportJsError(ConsoleMessage consoleMessage) {
        // A null message is ignored; the log line carries the message's source and line.
        if (consoleMessage != null) {
            Log.e("NewsWebView", "js error: " + consoleMessage.message() + " (" + consoleMessage.sourceId()
                    + ":" + consoleMessage.lineNumber() + ")");
        }
    }
}
