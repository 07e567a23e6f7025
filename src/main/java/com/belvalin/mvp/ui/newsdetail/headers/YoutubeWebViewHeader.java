/*
 * Header variant that shows a YouTube item in a NewsWebView supplied from outside. The subscribe
 * view stays hidden, and the web view callbacks it registers for are left empty.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.widgets.web.NewsWebView;

public class YoutubeWebViewHeader extends DetailHeaderView implements NewsWebView.NewsWebListener {

    public YoutubeWebViewHeader(Context context) {
        super(context);
    }

    public YoutubeWebViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base adds the subscribe view and this immediately hides it. restoreViews hides the title
     * as well.
     */
    @Override
    protected void addTitleAndSubscribe() {
        super.addTitleAndSubscribe();
        subscribeView.setVisibility(GONE);
    }

    @Override
    public void onProgress(WebView view, int progress) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void setNewsItem(NewsItem newsItem) {
        super.setNewsItem(newsItem);
        addTitleAndSubscribe();
        addMainViews();
    }

    @Override
    public void onUrlOverride(WebView view, String url) {

    }
    NewsWebView webView;

    /**
     * Registers this header as the view's listener, so the view's callbacks land in the empty
     * methods here. The same reference supplies the height and is cleaned up in recycle.
     */
    public void setWebView(NewsWebView webView) {
        this.webView = webView;
        this.webView.setNewsListener(this);
    }

    /**
     * Returns 1 until a web view has been set.
     */
    @Override
    public int getArticleAreaHeight() {
        return webView!=null ? webView.getHeight():1;
    }

    @Override
    public void restoreViews() {
        subscribeView.setVisibility(GONE);
        titleView.setVisibility(GONE);
    }

    @Override
    public void onPageError() {

    }

    @Override
    public void onPageStarted() {

    }

    /**
     * Detaches the web view before clearAll. The field still refers to it afterwards.
     */
    @Override
    public void recycle() {
        super.recycle();
        if(webView!=null){
            removeView(webView);
            webView.clearAll();
        }
    }
}
