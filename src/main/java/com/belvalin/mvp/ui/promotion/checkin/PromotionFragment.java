/*
 * Shows the check-in promotion page in a JsBridgeFragment. initViews takes the URL from the
 * arguments or builds it from stored promotion settings plus a one-shot push parameter. It loads
 * that URL when the network is up, or a locally built HTML page otherwise, and registers for
 * EventBus events. The bridge's progress callback finishes each load: it hides the bar, may show
 * the first-visit reward toast, restyles the toolbar and clears history when a replacing load
 * asked for it. EventBus messages trigger analytics, a forced check-in reload or a retry, and JSON
 * events schedule the rating dialog check.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.belvalin.beans.NewsItem;
import com.belvalin.event.ActionMessage;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.mvp.ui.newsdetail.html.NewsHtmlBuilder;
import com.belvalin.mvp.ui.promotion.utils.PromotionImageCache;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.promotion.utils.PromotionAnalytics;
import com.belvalin.mvp.ui.promotion.widget.PromotionToast;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.widgets.web.NewsWebView;
import com.simple.mvp.MvpView;
import com.simple.jsbridge.JsBridge;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PromotionFragment extends JsBridgeFragment implements MvpView {


    private Toolbar toolbar;
    private CheckInBridge checkInBridge;
    /**
     * Consumed once by appendPushParam, which empties it after use.
     */
    private String pushParam;
    private ShareRatingPresenter ratingPresenter = new ShareRatingPresenter();
    private Bundle arguments = null;
    /**
     * Set by loads that replace the current page and cleared at the next progress of 99 or more.
     * The history is cleared at that point, so back does not return to the replaced page.
     */
    private boolean clearHistoryPending = false;

    /**
     * Only the fragment arguments set here are read back, in initViews.
     */
    public static PromotionFragment newInstance(Bundle arguments) {
        PromotionFragment fragment = new PromotionFragment();
        fragment.arguments = arguments;
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Uses the stored URL or the default, adds "?" if there is none, then appends each parameter
     * with a leading "&". For example, a stored "index.html" becomes
     * "index.html?&lang=L&first=true&live=X&vcode=V".
     */
    private static String buildCheckInUrl(Context context) {
        String newUrl = PromotionPrefs.getCheckinUrl();

        if (TextUtils.isEmpty(newUrl)) {
            newUrl = "https://static.promo-site.example/p/index.html?";
        }
        StringBuilder builder = new StringBuilder(newUrl);
        if (!newUrl.contains("?")) {
            builder.append("?");
        }
        builder.append("&lang=").append(LanguageManager.getInstance().getLanguageId(context))
                .append("&first=").append(PromotionPrefs.isFirstInCheckin())
                .append("&live=").append(PromotionPrefs.isPromotionEnabled())
                .append("&vcode=").append(DeviceUtils.getVersionCode(context));

        return builder.toString();
    }

    /**
     * The host activity must be a MainActivity, or the cast fails. The method returns early after
     * destroy or while finishing. An offline data page or a failed load only shows the activity's
     * nav bar. Inner pages and the partnership page get a white toolbar with a back icon and the
     * nav bar hidden. The index page gets the colored style, and the nav bar is shown only once
     * loading has ended.
     */
    private void updateToolbarStyle(boolean beforeWebViewLoading) {
        MainActivity activity = (MainActivity) getActivity();
        if (webView == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (isDataUrl(webView.getUrl()) || loadFailed) {
            activity.updateNavBarVisibility(true);
            return;
        }
        if (toolbar == null || webView == null) {
            return;
        }
        if (isNotIndexPage(webView.getUrl()) || isPartnershipPage()) {
            toolbar.setNavigationIcon(R.drawable.i8);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goBack is overridden below, so on the partnership page this loads the
                    // check-in page instead.
                    if (hasBackHistory()) {
                        PromotionFragment.this.goBack();
                    }
                }
            });
            toolbar.setBackgroundColor(Color.WHITE);
            titleView.setTextColor(getResources().getColor(R.color.an));
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.e8));
            progressBar.setBackgroundColor(Color.WHITE);
            activity.setNavBarVisible(false);
        }
        else {
            int toolbarColor = Color.parseColor("#D94B8A");
            toolbar.setNavigationIcon(null);
            toolbar.setBackgroundColor(toolbarColor);
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.e9));
            progressBar.setBackgroundColor(getResources().getColor(R.color.dz));
            titleView.setTextColor(Color.WHITE);

            if (!beforeWebViewLoading) {
                activity.setNavBarVisible(true);
            }
        }
    }

    /**
     * Appends "&push=" once, for example "...&vcode=V" becomes "...&vcode=V&push=abc", then
     * empties pushParam so later URL builds leave it out.
     */
    private String appendPushParam(String load) {
        if (!TextUtils.isEmpty(pushParam)) {
            load = load + "&push=" + pushParam;
            pushParam = "";
        }
        return load;
    }

    private boolean isNotIndexPage(String url) {
        return !TextUtils.isEmpty(url) && !url.contains("index.html");
    }

    private boolean isDataUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("data");
    }

    /**
     * Compares only paths and ignores case, so the same index.html with a different query counts
     * as unchanged.
     */
    private boolean isDifferentPath(String load) {
        Uri uri1 = Uri.parse(webView.getUrl());
        Uri uri2 = Uri.parse(load);
        return !uri1.getPath().equalsIgnoreCase(uri2.getPath());
    }

    /**
     * Waits 300 ms and skips the toast after a failure or while finishing. It is shown only while
     * the index page is loaded.
     */
    private void showCheckinRewardToast() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinishing() || loadFailed) {
                    return;
                }
                if (webView.getUrl().contains("index.html")) {
                    PromotionPrefs.setAnonymousUser();
                    PromotionToast.showToast(getActivity(),
                            getString(R.string.b5),
                            "Rs ", getString(R.string.gh), PromotionPrefs.getLoginCash());
                }
            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.at;
    }

    public void setPushParam(String pushParam) {
        this.pushParam = pushParam;
    }

    /**
     * force loads even when only the query differs. Either way the history is cleared after the
     * load completes.
     */
    public void loadUrlIfChanged(String load, boolean force) {
        if (webView != null && !TextUtils.isEmpty(load) && (isDifferentPath(load) || force)) {
            webView.loadUrl(load);
            clearHistoryPending = true;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        updateTitle();

        // An empty URL argument falls through to the built check-in URL with any push parameter.
        url = getArguments() != null? getArguments().getString("url", ""): "";

        if (TextUtils.isEmpty(url)) {
            url = buildCheckInUrl(getActivity());
            url = appendPushParam(url);
        }

        Log.e("", "### load check in url : " + url);
        ratingPresenter.attach(getActivity(), this);
        if (DeviceUtils.isNetworkConnected(getActivity())) {
            webView.loadUrl(url);
            PromotionAnalytics.logPromEvent("enter_checkin");
        } else {
            String html = NewsHtmlBuilder.buildHtml(NewsItem.create());
            // Without network a locally built HTML page is shown under a localhost base URL
            // instead of the remote page.
            webView.loadDataWithBaseURL("http://localhost:35643/", html, "text/html", "utf8", "404");
        }
        EventBus.getDefault().register(this);

        // true keeps the nav bar from being shown before the page has loaded.
        updateToolbarStyle(true);
        PromotionImageCache.preloadWsImage();
    }

    /**
     * Also replaces the url field, which the base client uses for its same-host check on links.
     */
    public void reloadWithPush(String pushParam) {
        setPushParam(pushParam);
        String url = buildCheckInUrl(getActivity());
        url = appendPushParam(url);
        this.url = url;
        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }

    /**
     * Called from super.initViews after the WebView exists, so CheckInBridge is bound to the live
     * WebView.
     */
    @Override
    protected JsBridge createJsBridge() {
        checkInBridge = new CheckInBridge("checkin", webView);
        checkInBridge.attach(getActivity());
        JsBridge jsBridge = new JsBridge(checkInBridge) {
            @Override
            protected void handleConsoleMessage(ConsoleMessage consoleMessage) {
                super.handleConsoleMessage(consoleMessage);
                NewsWebView.reportJsError(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Progress can reach this threshold more than once per load, for example at 99 and
                // then 100. The toast is scheduled only on the first such call, because the
                // first-visit flag is set to false right after.
                if (newProgress >= 99) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (PromotionPrefs.isFirstInCheckin()) {
                        showCheckinRewardToast();
                    }
                    PromotionPrefs.setFirstInCheckin(false);
                    PromotionPrefs.setAnonymousUser();
                    updateToolbarStyle(false);
                    if (clearHistoryPending) {
                        clearHistoryPending = false;
                        PromotionFragment.this.webView.clearHistory();
                    }
                }
                progressBar.setProgress(newProgress);
            }
        };
        return jsBridge;
    }

    /**
     * Unlike the base version, this does not reset loadFailed; onPageStarted does that when the
     * new load begins. An empty URL or one starting with "data" is replaced by a fresh check-in
     * page, with history cleared afterward.
     */
    @Override
    protected void reloadPage() {
        String pageUrl = webView.getUrl();
        if (TextUtils.isEmpty(pageUrl) || pageUrl.startsWith("data")) {
            webView.loadUrl(buildCheckInUrl(getActivity()));
            clearHistoryPending = true;
        }
        else {
            webView.reload();
        }
    }

    /**
     * The partnership page has no WebView history, so back loads the check-in page, but only if
     * its path differs from the current one.
     */
    @Override
    public void goBack() {
        if (isPartnershipPage()) {
            loadUrlIfChanged(buildCheckInUrl(getActivity()), false);
        }
        else {
            super.goBack();
        }
    }

    protected void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.d7);
        if (toolbar != null) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(null);
            }
            toolbar.setTitle("");
        }
    }


    /**
     * Handler work is dropped and the EventBus and presenter are detached before the base class
     * destroys the WebView.
     */
    @Override
    public void onDestroyView() {
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        ratingPresenter.detach();
        super.onDestroyView();
    }

    public void onEventMainThread(ActionMessage message) {
        switch (message.type) {
            case 2:
                PromotionAnalytics.logPromEvent("login_success");
                break;

            case 3:
                // This message type forces a reload of a freshly built check-in URL, even when the
                // path is unchanged.
                String load = buildCheckInUrl(getActivity());
                loadUrlIfChanged(load, true);

                break;
            case 7:
                retryLoad();
                break;
            default:
                break;
        }
    }

    /**
     * After 3.5 s, the "days" value, or 0 when absent, is passed to the rating presenter to decide
     * on the dialog.
     */
    public void onEventMainThread(final JSONObject json) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int days = json.optInt("days", 0);
                ratingPresenter.shouldPresentRatingDialog(days);
            }
        }, 3500);
    }
}
