/*
 * Hosts a web page inside a fragment and turns load errors into a tappable error view. initViews
 * builds the WebView, installs the WebViewClient and settings, and asks the subclass for the
 * JsBridge that becomes the WebChromeClient. It then stacks the WebView and a lazily inflated
 * error stub in one container. Any reported load error sets the shared loadFailed flag and swaps
 * the WebView for the error view, while a new page start clears the flag and hides it again.
 * onDestroyView releases the bridge, drops queued handler work and destroys the WebView, after
 * which the null checks elsewhere skip their work.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.account.UserSession;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.jsbridge.JsBridge;

public abstract class JsBridgeFragment extends BaseFragment{

    protected ProgressBar progressBar;
    protected TextView titleView;
    protected WebView webView;

    protected ViewStub errorStub;
    private View errorView;
    private FrameLayout webContainer;
    /**
     * Posts to the main thread; every pending callback is removed in onDestroyView.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    protected String url;
    protected JsBridge jsBridge;

    /**
     * Set by each error callback and cleared by onPageStarted and reloadPage; showErrorView does
     * nothing while it is false.
     */
    protected boolean loadFailed = false;

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in errorView and later
     * calls just toggle visibility. Any exception is printed and swallowed, leaving the WebView as
     * it was.
     */
    private void showErrorView() {
        if (loadFailed && errorStub != null) {
            try {
                if (errorView == null) {
                    errorView = errorStub.inflate();
                }
                if (errorView != null) {
                    webView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    // Tapping the error view hides it, shows the WebView and retries through the
                    // overridable reloadPage.
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorView.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            retryLoad();
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Needs an attached activity, since the app cache directory comes from getActivity().
     */
    private void configureWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);       // 设置和JS的交互。
        webView.getSettings().setLoadsImagesAutomatically(true); // 图片自动加载。
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置html渲染的优先级。、

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        String dir = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(dir);
        // 1024 * 1024 * 5 = 5,242,880 bytes of app cache.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);

        webView.getSettings().setLoadWithOverviewMode(true); // 是否正常显示web，更好的自适应
        webView.getSettings().setUseWideViewPort(true); // 同上

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The media-gesture setter exists only from API 17, so older devices skip it; on newer
        // ones media may start without a user tap.
        if (Build.VERSION.SDK_INT >= 17) {
            //noinspection all
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
    }


    /**
     * Order matters: the WebView must exist before the client, the settings and createJsBridge,
     * because a subclass's bridge may wrap this WebView.
     */
    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findView(R.id.fa);
        titleView = (TextView) findView(R.id.to);

        webView = new WebView(getActivity().getApplicationContext());  // getApplicationContext
        setupWebViewClient();
        configureWebSettings();
        jsBridge = createJsBridge();
        webView.setWebChromeClient(jsBridge);

        webContainer = (FrameLayout) findView(R.id.hg);
        ViewGroup.LayoutParams layoutParams
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, layoutParams);

        // The stub is added after the WebView with the same full-size params, so once inflated the
        // error view fills the container on top of the page.
        errorStub = new ViewStub(getActivity(), R.layout.ff);
        errorStub.setId(R.id.rx);
        webContainer.addView(errorStub, layoutParams);
    }

    protected abstract JsBridge createJsBridge();

    protected void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            private boolean isAnalyticsUrl(String url) {
                return !TextUtils.isEmpty(url) && url.startsWith("https://www.google-analytics.com");
            }

            // Every branch returns true, so the WebView never navigates on its own. Same-host
            // links load only when the network is up, otherwise a toast is shown.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // A link off the page's own host opens in the plain web screen, away from the bridge.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(JsBridgeFragment.this.url).getHost())) {
                    startActivity(new Intent(getContext(), NewsSourceActivity.class).putExtra("url", url));
                } else if (DeviceUtils.isNetworkConnected(getContext())) {
                    view.loadUrl(url);
                } else {
                    ToastUtils.showShortToast(getContext(), R.string.eu);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                updateTitle();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap favicon) {
                super.onPageStarted(webView, s, favicon);
                loadFailed = false;
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
            }

            // A failure under the analytics URL prefix does not mark the page as failed.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!isAnalyticsUrl(failingUrl)) {
                    loadFailed = true;
                    showErrorView();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload also reports failed subresources. Below API 23 the condition is
                // true without reading the request URL; otherwise analytics requests are ignored
                // as above.
                if (Build.VERSION.SDK_INT < 23 || !isAnalyticsUrl(request.getUrl().toString())) {
                    loadFailed = true;
                    showErrorView();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                loadFailed = true;
                showErrorView();
            }
        });
    }

    /**
     * Skips the reload once onDestroyView has nulled the WebView.
     */
    protected void retryLoad() {
        if (webView != null) {
            reloadPage();
        }
    }

    protected void reloadPage() {
        loadFailed = false;
        webView.reload();
    }

    /**
     * A null or empty title shows the fallback string, a title containing the site domain string
     * shows nothing, and any other title is shown as is.
     */
    protected void updateTitle() {
        String title = "";
        if (webView != null) {
            title = webView.getTitle();
        }
        if (titleView != null) {
            if (TextUtils.isEmpty(title)){
                titleView.setText(R.string.e5);
            }
            else if (!title.contains("promo-site.example")) {
                titleView.setText(title);
            }
            else {
                titleView.setText("");
            }
        }
    }

    /**
     * True only for a logged-in user on a partnership.html page with no WebView history. It makes
     * hasBackHistory report true even when the WebView cannot go back, leaving that case to goBack
     * overrides.
     */
    protected boolean isPartnershipPage() {
        return webView != null
                && !TextUtils.isEmpty(webView.getUrl())
                && UserSession.getInstance().isLoggedIn()
                && webView.getUrl().contains("partnership.html")
                && !webView.canGoBack();
    }

    public boolean hasBackHistory() {
        return ((webView != null) && webView.canGoBack()) || isPartnershipPage();
    }

    public void goBack() {
        if (webView != null) {
            // A visible error view is hidden first so the previous page is not covered by it.
            if (errorView != null && errorView.isShown()) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            webView.goBack();
        }
    }

    /**
     * The bridge is released and queued callbacks dropped before the WebView is destroyed; nulling
     * it makes retryLoad, updateTitle and hasBackHistory skip their work.
     */
    @Override
    public void onDestroyView() {
        if (jsBridge != null) {
            jsBridge.release();
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroyView();
    }
}
