/*
 * Shows a news item's source page in a WebView added to the row, and lets that page's script drive
 * the row through a JavaScript bridge. Binding records the item's URL and reloads the page when
 * needed; the page then calls onShow or onHide to reveal or fade the view, asks for request
 * parameters, or opens deep links, web pages and the promotion page. Bridge callbacks post view
 * work to a main-thread handler, and actions that leave the row first check that the web view
 * still shows the bound page's origin. Construction registers the holder with EventBus;
 * unregisterBus undoes it.
 */
package com.belvalin.ui.holder.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.Result;
import com.belvalin.event.StringHolder;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.WebViewListJsHandler;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.promotion.utils.PromotionAnalytics;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.n.account.request.DefaultRequestSender;
import com.belvalin.account.UserSession;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.Logger;
import com.belvalin.widgets.web.NewsWebView;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WebNewsHolder extends NewsItemHolder {

    private NewsWebView webView;
    private DefaultRequestSender paramsProvider = new DefaultRequestSender();
    /**
     * Set from the page's "slide" flag in onShow and read by the touch listener to decide whether
     * horizontal drags belong to the web view.
     */
    private boolean slideEnabled;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only once the page has called onShow; bindExtraInfo skips reloading while it is true and
     * the URL matches.
     */
    private boolean pageLoaded;
    /**
     * URL of the item last bound; isBoundPage compares the web view's current page against it.
     */
    private volatile String boundUrl;
    private WebViewListJsHandler.Callback jsCallback = new WebViewListJsHandler.Callback() {
        @Override
        public void onShow(String params) {

            try {
                showWebView();
                Logger.logError("", "### call onShow in mCallback ");
                JSONObject data = new JSONObject(params);
                // A missing "slide" key gives false; unparseable params also leave sliding off.
                slideEnabled = data.optBoolean("slide");
            } catch (JSONException e) {
                e.printStackTrace();
                slideEnabled = false;
            }
        }

        @Override
        public void onHide() {
            hideWebView();
            Logger.logError("", "### call onHide in mCallback ");
        }

        @Override
        public void openADeepLink(final String deepLink) {
            // Posted rather than run directly, and dropped if the web view has navigated away from
            // the bound origin.
            runOnBoundPage(new Runnable() {
                @Override
                public void run() {
                    StringHolder holder = new StringHolder();
                    holder.value = deepLink;
                    EventBus.getDefault().post(holder);
                }
            });
        }

        @Override
        public void openAWebView(final String url) {
            runOnBoundPage(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), NewsSourceActivity.class);
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public String getParams() {
            // Pages from another origin get an empty JSON object instead of the common request
            // parameters.
            if (!checkBoundPage()) {
                return "{}";
            }
            return paramsProvider.commonParams().toString();
        }

        @Override
        public void openPromotion() {
            // An empty URL is passed unless the user is logged in and the promotion is enabled;
            // the current time is appended so each call builds a different URL.
            String url = UserSession.getInstance().isLoggedIn() && PromotionPrefs.isPromotionEnabled() ?
                    "http://static.app.example/p/partnership.html?_" +
                            System.currentTimeMillis() + "&lang=" + LanguageManager.getInstance().getLanguageId(getContext()) : "";
            PromotionPresenter.enterCheckInPage(url);

            Logger.logError("", "### openPromotion ");
            PromotionAnalytics.logPromEvent("click_banner");
        }

    };

    public NewsWebView getWebView() {
        return webView;
    }

    private WebViewListJsHandler jsHandler = new WebViewListJsHandler();

    public WebNewsHolder(View view) {
        super(view);
        // Built on the application context rather than the row's context.
        webView = new NewsWebView(BelvaLinApp.getInstance());

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ((FrameLayout) view).addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Hidden until the page calls onShow.
        webView.setVisibility(View.GONE);

        webView.setOnTouchListener(new View.OnTouchListener() {
            public int startX;
            public int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent = v.getParent();
                // Reset on every event so the parent may intercept by default; only a qualifying
                // move claims the gesture again.
                parent.requestDisallowInterceptTouchEvent(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    }

                    case (MotionEvent.ACTION_MOVE):
                        int x1 = (int) event.getRawX();
                        int y1 = (int) event.getRawY();
                        int rY = y1 - startY;
                        int rX = x1 - startX;

                        // Example: a move of 40 px across and 10 px down, with sliding enabled,
                        // keeps the parent from intercepting so the page gets the horizontal
                        // swipe; with 10 across and 40 down the parent can scroll.
                        if (slideEnabled && Math.abs(rX) > Math.abs(rY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                // Returning false leaves the event to the web view itself.
                return false;
            }
        });
        // Pairs with unregisterBus; until that runs, EventBus keeps a reference to this holder.
        EventBus.getDefault().register(this);
    }


    private void hideWebView() {
        // View changes go through the main-thread handler, as this is reached from the script
        // bridge.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Animation fadeAnim = AnimationUtils.loadAnimation(
                        getContext(), R.anim.a1);
                webView.startAnimation(fadeAnim);
                fadeAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //after animation end, set view gone
                        webView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    private void showWebView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pageLoaded = true;
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isBoundPage() {
        String bound = boundUrl;
        String current = webView.getUrl();
        // Either URL missing, such as before the first bind or before any page loads, counts as a
        // different page.
        if (bound == null || current == null) {
            return false;
        }
        Uri a = Uri.parse(bound);
        Uri b = Uri.parse(current);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    /** Runs the action on the main thread, only while the web view still shows the bound page. */
    private void runOnBoundPage(final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isBoundPage()) {
                    action.run();
                }
            }
        });
    }

    /**
     * Called from getParams; off the main thread it posts the check to the main thread and blocks
     * on the FutureTask for the answer, and any failure or interruption while waiting gives false.
     */
    private boolean checkBoundPage() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return isBoundPage();
        }
        FutureTask<Boolean> check = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isBoundPage();
            }
        });
        mainHandler.post(check);
        try {
            return check.get();
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindExtraInfo(NewsItem item) {
        boundUrl = item.sourceName;
        // Reloads when no page has shown yet or the web view is on another URL; a null current URL
        // never matches, so it also loads. The view is hidden until the new page calls onShow.
        if (!pageLoaded || !item.sourceName.equalsIgnoreCase(webView.getUrl())){
            webView.loadUrl(item.sourceName);
            webView.setVisibility(View.GONE);
        }

        // Callback and bridge object are set on every bind; the page's script reaches the bridge
        // under the name "AndroidImgHandler".
        jsHandler.setCallback(jsCallback);

        webView.addJavascriptInterface(jsHandler,
                "AndroidImgHandler");
    }

    @Override
    public void bind(int pos, NewsItem item) {
        super.bind(pos, item);
        // Runs after the base binding so boundUrl and the page follow the new item.
        bindExtraInfo(item);
    }

    /**
     * EventBus calls methods with this name on the main thread for posted Result events.
     */
    public void onEventMainThread(Result stringEvent) {
        switch (stringEvent.code) {

            default:
                break;
        }
    }

    /**
     * Must be called when the holder is discarded to balance the registration in the constructor.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

}
