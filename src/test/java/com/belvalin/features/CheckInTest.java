package com.belvalin.features;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.utils.ChannelManager;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The check-in view of the main screen opens the check-in page, whose bridge
 * answers the page: the user's device id, whether the user is signed in, and a request it proxies
 * to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
        AccessToken.setCurrentAccessToken(null);
    }

    /** What the page does: a prompt carrying ndb://bridge:callbackId/method/?{params}. */
    private static JSONObject call(final WebView web, WebChromeClient chrome, final String id, String method,
                                   String params) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType},
                (proxy, m, args) -> null);
        JsPromptResult result = JsPromptResult.class.getConstructor(receiverType).newInstance(receiver);
        chrome.onJsPrompt(web, web.getUrl(), "ndb://checkin:" + id + "/" + method + "/?" + params, "", result);
        final String prefix = "javascript:NDB.onFinish('" + id + "', ";
        waitUntil("the answer to " + method, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix));
        String script = shadowOf(web).getLastLoadedUrl();
        return new JSONObject(script.substring(prefix.length(), script.length() - 2));
    }

    /** A signed-in English reader with promotions on taps the main screen's check-in view. */
    private static MainActivity openCheckInPage() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        PromotionPrefs.setPromotionEnabled(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View checkIn = main.findViewById(R.id.lv);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        checkIn.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ViewGroup container = (ViewGroup) main.findViewById(R.id.hg);
        assertNotNull("the check-in page is shown", container);
        return main;
    }

    @Test
    public void checkInViewOpensPageWhoseBridgeAnswers() throws Exception {
        MainActivity main = openCheckInPage();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.hg);
        assertTrue(container.isShown());
        WebView web = (WebView) container.getChildAt(0);
        assertTrue(web.getUrl(), web.getUrl().contains("lang=en"));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The page announces itself through the connector the bridge put on the WebView.
        Object connector = shadowOf(web).getJavascriptInterface("AndroidJsConnector");
        Method connect = connector.getClass().getMethod("connect");
        connect.setAccessible(true);
        connect.invoke(connector);
        settle(100);

        JSONObject did = call(web, chrome, "7", "getUserDid", "{}");
        assertEquals(main.getPackageName(), did.getString("package"));
        assertTrue(did.has("did"));

        JSONObject login = call(web, chrome, "8", "isLogined", "{}");
        assertEquals(1, login.getInt("login"));
        assertEquals("device", login.getString("user_type"));
        // A call without params is answered too.
        assertEquals(1, call(web, chrome, "10", "isLogined", "").getInt("login"));

        JSONObject city = call(web, chrome, "9", "get", "{\"url\":\"/v1/apps/ip2city/\"}");
        assertTrue(city.toString(), city.has("title"));
        assertEquals(1, requests("GET", "apps/ip2city").size());
    }

    /**
     * With no check-in URL configured the page loads over https. A link the user taps on it that
     * leads to another host opens in the plain web screen and is not loaded into the check-in
     * page; a link on the page's own host still loads in the page.
     */
    @Test
    public void checkInPageLoadsOverHttpsAndOffHostLinksOpenInWebScreen() throws Exception {
        MainActivity main = openCheckInPage();
        ViewGroup container = (ViewGroup) main.findViewById(R.id.hg);
        WebView web = (WebView) container.getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(page, "https", Uri.parse(page).getScheme());

        // The user taps a link; the WebView asks its client first, as a real one does.
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(main).clearNextStartedActivities();
        String away = "https://other-site.example/offer.html";
        assertTrue(client.shouldOverrideUrlLoading(web, away));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the off-host link opens a screen", started);
        assertEquals(NewsSourceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(away, started.getStringExtra("url"));
        assertEquals("the off-host link is not loaded into the check-in page", page, shadowOf(web).getLastLoadedUrl());

        String own = Uri.parse(page).getScheme() + "://" + Uri.parse(page).getHost() + "/p/rules.html";
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        ShadowLooper.idleMainLooper();
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertNull("an own-host link opens no other screen", shadowOf(main).getNextStartedActivity());
    }
}
