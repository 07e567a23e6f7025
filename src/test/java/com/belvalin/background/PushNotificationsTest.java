package com.belvalin.background;

import android.app.Notification;
import android.content.Intent;

import com.belvalin.TestHosts;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.push.MultiPushNewsActivity;
import com.belvalin.mvp.ui.push.PushManager;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.mvp.ui.push.PushPreferences;
import com.belvalin.mvp.ui.push.presenter.PushNewsPresenter;
import com.belvalin.push.common.PushHelper;
import com.belvalin.push.gcm.FCInstanceIDService;
import com.belvalin.push.gcm.FCMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belvalin.receiver.update.DownloadApkReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as Firebase hands them to the app: the payload is the one the stand-in server sends for a
 * queued push; what the app shows is read from the notification manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private NewsServer server;

    @Before
    public void setUp() {
        server = startServer();
        registeredEnglishUser();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    /** The data of a push the stand-in sends (queued now, taken from its pull answer). */
    private Intent pushMessage(String title, String... articleIds) throws Exception {
        // Queue the push and read it back through the pull answer, so the payload is exactly what
        // the server sends.
        String pushId = server.queuePush("efficient", title, articleIds);
        JSONArray pushes = new JSONObject(get(ApiEndpoints.apiV1Url + "push/pull/")).getJSONArray("efficient");
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            // The pull answer may also hold pushes queued before this one; only the matching
            // push_id is used.
            if (pushId.equals(push.getString("push_id"))) {
                Intent intent = new Intent();
                for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each field becomes a string extra, the way Firebase data messages carry
                    // their values.
                    intent.putExtra(key, push.getString(key));
                }
                return intent;
            }
        }
        // The push was queued but did not appear in the pull answer.
        throw new AssertionError("push " + pushId + " not sent");
    }

    /** A push of another type, written as the push sender would. */
    private Intent typedMessage(String type, String title, String pushId) {
        Intent intent = new Intent();
        intent.putExtra("push_id", pushId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("language", "en");
        return intent;
    }

    private Intent openedBy(Notification notification) {
        // The intent a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void deliver(Intent message) {
        // The message reaches the service as the intent of a start command, after create.
        Robolectric.buildService(FCMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void newsPushShowsTheArticleOpensItOnTapAndShowsOnce() throws Exception {
        Intent message = pushMessage("New chip plant opens", "a11");
        deliver(message);
        // Exactly one notification, so the later count of 1 shows the repeat added nothing.
        waitUntil("the push notification", () -> notifications().size() == 1);

        Notification notification = notifications().get(0);
        assertTrue(notificationText(notification), notificationText(notification).contains("New chip plant opens"));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a11", ((NewsItem) open.getParcelableExtra("news")).id);

        Robolectric.buildActivity(NewsDetailActivity.class, open).setup();
        // Opening the pushed article reports the read to push/read.
        waitUntil("the click report", () -> !requests(server, "POST", "push/read").isEmpty());

        // The same message again, with the same push_id.
        deliver(message);
        // Gives a late second notification 1.5 s to appear before the count is checked.
        settle(1500);
        assertEquals(1, notifications().size());
    }

    @Test
    public void topicCommentUpdateAndLinkPushesShowTheirNotificationsAndAPopupPushItsDialog() throws Exception {
        Intent topic = pushMessage("Election special", "a7");
        // The same payload with type "topic" opens the special news screen instead of the article.
        topic.putExtra("type", "topic");
        deliver(topic);
        waitUntil("the topic notification", () -> notificationWith("Election special") != null);
        assertEquals(SpecialNewsActivity.class.getName(), openedBy(notificationWith("Election special")).getComponent().getClassName());

        // Each typed push gets its own push_id, so none of them is dropped as a repeat of an
        // earlier one.
        deliver(typedMessage("comment", "Ravi replied to your comment", "1700000101"));
        waitUntil("the comment notification", () -> notificationWith("Ravi replied to your comment") != null);
        Notification comment = notificationWith("Ravi replied to your comment");
        // A comment push opens the notification center.
        assertEquals(NotificationCenterActivity.class.getName(), openedBy(comment).getComponent().getClassName());

        // The auto_update answer then offers a version, which the update push carries as app_info.
        server.setOfferedVersion("9.9", 999);
        Intent update = typedMessage("download", "A new version is ready", "1700000102");
        update.putExtra("app_info", get(ApiEndpoints.apiV2Url + "apps/auto_update/"));
        deliver(update);
        waitUntil("the update notification", () -> notificationWith("A new version is ready") != null);
        Notification download = notificationWith("A new version is ready");
        // An update push opens a receiver, not a screen.
        assertEquals(DownloadApkReceiver.class.getName(), openedBy(download).getComponent().getClassName());

        Intent link = typedMessage("category", "Cricket tonight", "1700000103");
        // cate_name comes back as the "category" extra on the main screen.
        link.putExtra("cate_name", "sports");
        deliver(link);
        waitUntil("the link notification", () -> notificationWith("Cricket tonight") != null);
        Intent openLink = openedBy(notificationWith("Cricket tonight"));
        assertEquals(MainActivity.class.getName(), openLink.getComponent().getClassName());
        assertEquals("sports", openLink.getStringExtra("category"));

        // A popup push while the app shows one of its screens.
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        settings.putExtra("ignore_status", true);
        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        // One second of clock time so the settings screen is fully up before the popup push
        // arrives.
        advance(1000);
        // What the app's foreground tracker records; it follows only the first test's Application.
        BelvaLinApp.isInBackground = false;
        Intent popup = pushMessage("Leaders agree on climate plan", "a14");
        popup.putExtra("pop_up", "true");
        deliver(popup);
        waitUntil("the push popup", () -> ShadowDialog.getLatestDialog() instanceof PushPopupDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Leaders agree on climate plan"));
        // 4 is the topic, comment, update and link pushes; the popup shows a dialog and adds no
        // notification.
        assertEquals(4, notifications().size());
    }

    @Test
    public void multiNewsPushOpensTheListOfItsArticles() throws Exception {
        Intent message = pushMessage("Today's top stories", "a19", "a21");
        deliver(message);
        waitUntil("the push notification", () -> notificationWith("Today's top stories") != null);
        Intent open = openedBy(notificationWith("Today's top stories"));
        assertEquals(MultiPushNewsActivity.class.getName(), open.getComponent().getClassName());

        MultiPushNewsActivity screen = Robolectric.buildActivity(MultiPushNewsActivity.class, open).setup().get();
        waitUntil("the pushed articles", () -> visibleText(screen.getWindow().getDecorView())
                .contains("Music awards: full list of winners"));
        String shown = visibleText(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Space agency sets date for crewed launch"));
        waitUntil("the push confirmation", () -> !requests(server, "POST", "/confirm").isEmpty());
    }

    @Test
    public void pulledPushesFromTheServerBecomeNotifications() throws Exception {
        // One efficient and one latency push, plus a comment push added through the admin path.
        server.queuePush("efficient", "Markets rally on rate cut", "a10");
        server.queuePush("latency", "New phone launches next week", "a12");
        post("http://127.0.0.1:" + server.getPort() + "/__admin/push", "{\"kind\": \"comment\","
                + " \"title\": \"Asha liked your comment\", \"news\": {\"news_id\": \"a1\", \"comment_id\": \"c1\"}}");

        // The first start only notes that pulls are wanted; the next one pulls 10 s later. A failed
        // pull shows nothing, and the next start pulls again.
        server.failNext("push/pull", 500, 500, "down", 1);
        PushManager.init();
        // Called twice: per the comment above, the first call only notes the pull and the second
        // one pulls.
        PushManager.init();
        advance(10000);
        // Exactly one pull so far, and it is the one that failed.
        waitUntil("the failed pull", () -> requests(server, "GET", "push/pull").size() == 1);
        // The failed pull showed nothing, so this start has to pull again.
        PushManager.init();
        advance(10000);
        waitUntil("the pulled pushes", () -> notificationWith("Markets rally on rate cut") != null
                && notificationWith("Asha liked your comment") != null);
        // A latency push is not shown when pulled.
        assertNull(notificationWith("New phone launches next week"));

        // A latency push is kept and shown when the device goes offline.
        waitUntil("the kept push in the table", () -> TestHosts.answer(new PushNewsPresenter()::loadTopItem) != null);
        PushManager.syncOfflinePushNews();
        waitUntil("the kept push", () -> notificationWith("New phone launches next week") != null);
    }

    @Test
    public void tokenRegistrationSendsTheTokensToTheServer() {
        // Firebase reports a new token; Xiaomi push registers when the app asks it to.
        Robolectric.buildService(FCInstanceIDService.class).create().startCommand(0, 1);
        PushHelper.registerPush(RuntimeEnvironment.getApplication());

        // At least two token posts, one for each push service, and both tokens stored locally.
        waitUntil("both tokens bound", () -> requests(server, "POST", "users/mine/push_token").size() >= 2
                && !PushPreferences.getInstance().getGcmToken().isEmpty()
                && !PushPreferences.getInstance().getXiaomiToken().isEmpty());
        // The token the Firebase service reported; the stored token must equal it.
        String gcmToken = FirebaseInstanceId.getInstance().getToken();
        assertEquals(gcmToken, PushPreferences.getInstance().getGcmToken());
        String sent = String.valueOf(requests(server, "POST", "users/mine/push_token"));
        // Both stored tokens must appear in what was posted to the server.
        assertTrue(sent, sent.contains(gcmToken) && sent.contains(PushPreferences.getInstance().getXiaomiToken()));
    }
}
