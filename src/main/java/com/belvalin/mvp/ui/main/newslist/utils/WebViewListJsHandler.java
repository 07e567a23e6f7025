/*
 * Bridge object for a WebView's JavaScript. Each @JavascriptInterface method forwards to the
 * Callback set through setCallback. With no callback set, the void methods do nothing and
 * getParams returns an empty string.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.webkit.JavascriptInterface;

public class WebViewListJsHandler {

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onShow(String type);
        void onHide();
        String getParams();
        void openPromotion();
        void openADeepLink(String deeplink);
        void openAWebView(String url);
    }

    /**
     * WebView calls these methods on its own background thread, so Callback work that touches
     * views must be posted to the main thread.
     */
    @JavascriptInterface
    public void show(String type) {
        if(callback != null) {
            callback.onShow(type);
        }
    }

    @JavascriptInterface
    public void hide() {
        if(callback != null) {
            callback.onHide();
        }
    }
    @JavascriptInterface
    public String getParams() {
        // An empty string, not null, goes back to the page when no callback is set.
        return callback != null ? callback.getParams() : "";
    }
    @JavascriptInterface
    public void openPromotion() {
        if(callback != null) {
            callback.openPromotion();
        }
    }
    @JavascriptInterface
    public void openADeepLink(String url){
        if(callback != null){
            callback.openADeepLink(url);
        }
    }
    /**
     * The JavaScript-visible name is openAWebview with a lowercase v, and it forwards to
     * openAWebView.
     */
    @JavascriptInterface
    public void openAWebview(String url){
        if(callback != null){
            callback.openAWebView(url);
        }
    }
}
