package com.belvalin.mvp.ui.viewsource;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;

/**
 * A web page inside the app: the news source, the app's Facebook page, a link from a push or a
 * card. The page is the "url" extra; its title goes in the toolbar.
 */
public class NewsSourceActivity extends BaseActionBarActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.start_news_source;
    }

    @Override
    protected void onViewsReady() {
        titleView = (TextView) findViewById(R.id.source_title);
        progressBar = (ProgressBar) findViewById(R.id.source_progress);
        webView = (WebView) findViewById(R.id.source_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this WebView instead of going to another app. Returning true
                // tells WebView the load is handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
    }

    @Override
    protected void onDataReady() {
        String url = getIntent().getStringExtra("url");
        // With no "url" extra, the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is no earlier
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before the activity's own teardown. The WebView must not be used after
            // this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
