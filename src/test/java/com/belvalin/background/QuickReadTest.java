package com.belvalin.background;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvalin.config.DynamicConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.widgets.SwitchCompatView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick-read notification: the ongoing notification with the latest headline, its refresh
 * button, the timed refresh, the stored headlines while the server fails (a topic opens the topic's
 * page), and the settings switch that turns it off.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReadTest {

    /**
     * Every lookup and the final null check read this one notification id, so it has to match the
     * id the service posts under.
     */
    private static final int QUICK_READ_ID = 286361702;

    private NewsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = startServer();
        registeredEnglishUser();
    }

    /**
     * Static, so it runs once after the whole class; the server setUp starts before each test is
     * stopped only after the last one.
     */
    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    private View quickReadView() {
        Notification notification = shadowOf(notificationManager()).getNotification(QUICK_READ_ID);
        // Inflates the notification's remote views into a throwaway parent so the test can read
        // and click them like an ordinary layout; null when nothing is posted under the id.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private String headline() {
        View view = quickReadView();
        // Empty when no notification is posted, so the waits below treat an empty headline as not
        // shown yet.
        return view == null ? "" : String.valueOf(((TextView) view.findViewById(R.id.rj)).getText());
    }

    /** Takes the headline out of the stand-in's feeds, as if newer news had replaced it. */
    private void retire(String title) throws Exception {
        // Only these ids are searched; a title found in none of them fails the test at once
        // instead of leaving a wait to time out.
        for (String id : new String[] {"a1", "a2", "a7", "a9", "a11", "a19", "a21"}) {
            String detail = get(ApiEndpoints.apiV2Url + "articles/article/" + id + "/");
            if (title.equals(new JSONObject(detail).optString("title"))) {
                post(ApiEndpoints.apiV2Url + "articles/article/" + id + "/unlike/", "{}");
                return;
            }
        }
        throw new AssertionError("no article titled " + title);
    }

    @Test
    public void showsTheLatestNewsRefreshesOnItsButtonAndOnScheduleAndGoesAwayWhenSwitchedOff() throws Exception {
        QuickReadManager.startDelayed(app, "test");
        // Moves time past the start delay so the service start has been requested before it is
        // read.
        advance(10000);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(QuickReadService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and given the same intent by
        // hand.
        ServiceController<QuickReadService> service = Robolectric.buildService(QuickReadService.class, start)
                .create().startCommand(0, 1);
        advance(1500);
        String tapRefresh = app.getString(R.string.f5);
        // The view shows the f5 string before news arrives; waiting for anything else means a real
        // headline is up.
        waitUntil("the quick-read headline", () -> !headline().isEmpty() && !headline().equals(tapRefresh));
        String first = headline();

        retire(first);
        // Lets the unlike reach the server before the next fetch, so that fetch cannot bring the
        // same headline back.
        settle(1000);
        quickReadView().findViewById(R.id.rg).performClick();
        waitUntil("the refreshed headline", () -> !headline().equals(first));
        String second = headline();

        // The clock broadcast refreshes once the refresh interval has passed, in the daytime only.
        DynamicConfig.getInstance().setQuickReadDelay(0);
        retire(second);
        settle(1000);
        // Counted before the broadcast, so the night branch can show that it caused no fetch.
        int fetches = requests(server, "GET", "categories/rec/articles/next").size();
        app.sendBroadcast(new Intent("clock.refresh.action"));
        advance(3 * 60 * 1000);
        // Which branch runs depends on the real time of day the test runs at.
        if (QuickReadManager.isDaytime()) {
            waitUntil("the timed refresh", () -> !headline().equals(second));
        } else {
            settle(2000);
            assertEquals(fetches, requests(server, "GET", "categories/rec/articles/next").size());
        }

        // With the server failing, refreshes show the stored headlines; the topic among them opens
        // the topic's page, as in the feed.
        server.failNext("categories/rec/articles/next", 500, 500, "down", 100);
        String topic = "Rain, roads and the season ahead";
        // At most ten taps; if the topic never comes up, the assert below fails instead of the
        // loop running forever.
        for (int i = 0; i < 10 && !headline().equals(topic); i++) {
            String shown = headline();
            // Resets the click guard so back-to-back taps are not dropped as repeats.
            ClickGuard.lastClickTime = 0;
            quickReadView().findViewById(R.id.rg).performClick();
            // Waits on a change from this round's headline, so each tap is seen to take effect
            // before the next.
            waitUntil("a stored headline", () -> !headline().equals(shown));
        }
        assertEquals(topic, headline());
        quickReadView().findViewById(R.id.rb).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SpecialNewsActivity.class.getName(), open.getComponent().getClassName());
        SpecialNewsActivity page = Robolectric.buildActivity(SpecialNewsActivity.class, open).setup().get();
        waitUntil("the topic's articles", () -> visibleText(page.getWindow().getDecorView())
                .contains("Coastal road stretch opens to traffic"));

        Intent settings = new Intent(app, SettingActivity.class);
        settings.putExtra("ignore_status", true);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        ((SwitchCompatView) screen.findViewById(R.id.setting_notify_switch)).setChecked(false);
        // Switching off only asks the service to stop; the controller must still destroy it before
        // the notification is gone.
        assertEquals(QuickReadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(notificationManager()).getNotification(QUICK_READ_ID));
    }
}
