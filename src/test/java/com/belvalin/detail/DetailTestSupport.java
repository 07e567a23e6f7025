package com.belvalin.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.TestHosts;
import com.belvalin.account.UserSession;
import com.belvalin.api.ApiFactory;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.state.SyncState;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.User;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.listener.ActionListener;
import com.belvalin.lite.R;
import com.belvalin.utils.LanguageManager;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.network.ApiError;
import com.belvalin.utils.helper.ClickGuard;
import com.simple.database.DatabaseHolder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import server.NewsServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server reached through the JVM proxy setting, a signed-up device user on Wi-Fi, and
 * the ways the detail tests open screens and talk to the article page.
 */
final class DetailTestSupport {

    static NewsServer server;

    private DetailTestSupport() {
    }

    static void startServer() {
        // Port 0 lets the server pick a free port, and the app's traffic is sent there through the
        // proxy setting.
        server = NewsServer.start(0);
        TestHosts.proxyTo(server.getPort());
    }

    static void stopServer() {
        // The proxy is cleared before the server stops, so nothing is routed to a closed port.
        TestHosts.clearProxy();
        server.stop();
    }

    /** Fresh server data, empty tables, a device user (not signed in), Wi-Fi, an active app. */
    static void resetState() {
        server.reset();
        BelvaLinApp app = BelvaLinApp.getInstance();
        DatabaseHolder.getInstance().clearAll();
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
        ApiEndpoints.refreshUrls();
        UserSession.getInstance().clearUser();
        User user = new User();
        user.id = "d-test";
        user.source = "device";
        user.token = "tk-test";
        AppConfig.getInstance().setUser(user);
        // A registered device user while UserSession is cleared, so the reader is not signed in
        // unless a test sets one.
        AppConfig.getInstance().setRegistered(true);
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        SyncState.getInstance().markActive();
        LanguageManager.getInstance().saveLanguageId(app, "en");
    }

    /** Whether a toast with this text has been shown. */
    static boolean toastShown(String text) {
        for (Toast toast : shadowOf(BelvaLinApp.getInstance()).getShownToasts()) {
            // A toast without a custom view, or without a TextView under R.id.sd, never matches.
            View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.sd);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The text of the latest toast (the app's toasts are custom views with their text in R.id.sd). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Plain-text toasts are read directly; otherwise the text comes from the custom view, and
        // is null if it has none.
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.sd);
        return text instanceof TextView ? ((TextView) text).getText().toString() : null;
    }

    static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) BelvaLinApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; a connected state gives a connected network
        // of the given type.
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper until the condition holds (network and database answers arrive on it). */
    static void waitUntil(String what, Callable<Boolean> condition) {
        // Wall-clock deadline of 60 s. The condition is checked once more after it, so the failure
        // names what was awaited. An exception thrown by the condition is rethrown as an
        // AssertionError.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs queued main-looper work, where network and database answers land. The sleep
                // below gives background threads time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
            assertTrue("timed out waiting for " + what, condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app's rapid-tap window pass before a guarded tap (like, the page's gallery): the
     * app-wide ClickGuard drops a tap that comes within 800 ms (wall clock) of the last accepted
     * one, on any screen, so a test tapping right after another guarded tap would lose it.
     */
    static void nextTap() {
        waitUntil("the rapid-tap window", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Same 800 ms as ClickGuard, measured from its last accepted tap.
                return System.currentTimeMillis() - ClickGuard.lastClickTime >= 800;
            }
        });
    }

    /** Lets queued work (database tasks, posted runnables) finish for a moment. */
    static void settle(long millis) {
        // Runs at least millis of wall time and always ends with one last idle, so settle(0) still
        // drains the looper once.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Map<String, Object>> requests(String method, String pathPart) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : server.getRequests()) {
            // Substring match on the path, so "articles/article/a1" also matches its /likes and
            // /comments subpaths. A null method matches any method.
            if (String.valueOf(r.get("path")).contains(pathPart)
                    && (method == null || method.equals(r.get("method")))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The feed item with this id, as the list of the category gets it from the server. */
    static NewsItem feedItem(String category, String id) {
        final AtomicReference<List<NewsItem>> items = new AtomicReference<>();
        ApiFactory.createArticleLoader().loadMore(-1, category, new ActionListener<List<NewsItem>>() {
            @Override
            public void handle(ApiError error, List<NewsItem> list) {
                // A null list becomes empty, so the wait ends and the lookup fails with "not in
                // the feed" instead of timing out.
                items.set(list == null ? new ArrayList<NewsItem>() : list);
            }
        });
        waitUntil("feed " + category, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.get() != null;
            }
        });
        for (NewsItem item : items.get()) {
            if (id.equals(item.id)) {
                return item;
            }
        }
        throw new AssertionError(id + " is not in the " + category + " feed");
    }

    /**
     * Opens the item's detail screen the way the lists do (NewsDetailPresenter.jumpToDetailActivity)
     * and builds the screen it started.
     */
    static ActivityController<? extends Activity> openDetail(NewsItem item, int position) {
        // A plain activity plays the list. Its started intent is captured from its shadow and
        // built by start() rather than delivered.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailPresenter.jumpToDetailActivity(list, position, item, "main");
        return start(shadowOf(list).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent intent) {
        assertNotNull("no screen started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the screen through create, start and resume. The short settle lets work
            // it posted on the looper run.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle(50);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's AndroidJsConnector.connect(): the app registers the bridge and tells the page its name. */
    static void connectPage(WebView webView) throws Exception {
        Object connector = shadowOf(webView).getJavascriptInterface("AndroidJsConnector");
        assertNotNull("no bridge on the page", connector);
        Method connect = connector.getClass().getMethod("connect");
        connect.setAccessible(true);
        connect.invoke(connector);
        settle(20);
    }

    /** A bridge call as the page's JSBridge.js sends it: prompt("NDB://name:id/method?json"). */
    static void callPage(WebView webView, int callbackId, String method, JSONObject params) throws Exception {
        // URLEncoder turns spaces into "+", so they are rewritten as %20 for the page's URI
        // decoding. For example, {"keyword":"a b"} becomes %7B%22keyword%22%3A%22a%20b%22%7D.
        String uri = "NDB://detail:" + callbackId + "/" + method + "?"
                + URLEncoder.encode(params.toString(), "UTF-8").replace("+", "%20");
        // The prompt result is never read back; answers reach the page as loaded javascript: URLs
        // instead.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        // Calls the chrome client's onJsPrompt directly, as the page's prompt() would.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/html/", uri, "", result);
        settle(20);
    }
}
