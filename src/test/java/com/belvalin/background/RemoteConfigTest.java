package com.belvalin.background;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belvalin.config.DynamicConfig;
import com.belvalin.config2.RemoteConfigHelper;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.push.lockscreen.LockScreenActivity;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.services.WallPaperService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote config: the values the config server holds reach DynamicConfig on the app's fetch, and
 * what the app switches on them follows (here the lock-screen news, off by the app's defaults).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        startServer();
        registeredEnglishUser();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    @Test
    public void fetchedValuesReachDynamicConfigAndTurnTheLockScreenNewsOn() {
        // Off, as the app's defaults have it, until the config server says otherwise.
        DynamicConfig.getInstance().setLockScreenNews(false);
        // Set before any fetch; they reach DynamicConfig only through fetchConfig below, which the
        // first screen-off checks.
        FirebaseRemoteConfig.getInstance().setRemoteValue("lock_screen_news_device", "{\"other\": true}");
        FirebaseRemoteConfig.getInstance().setRemoteValue("quickread_delay_time", "30");
        cacheHotNews();
        Robolectric.buildService(QuickReadService.class).create();
        // bindService to WallPaperService now returns false here, rather than binding to the
        // service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WallPaperService.class));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(1000);
        // Remote values that have not been fetched change nothing yet.
        assertFalse(DynamicConfig.getInstance().isLockScreenNews());
        assertNull(shadowOf(app).peekNextStartedActivity());

        Intent settings = new Intent(app, SettingActivity.class);
        settings.putExtra("ignore_status", true);
        RemoteConfigHelper.fetchConfig(Robolectric.buildActivity(SettingActivity.class, settings).setup().get());
        settle(500);
        assertTrue(DynamicConfig.getInstance().isLockScreenNews());
        // quickread_delay_time is read in minutes: 30 becomes 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, DynamicConfig.getInstance().getQuickReadDelay());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // peek leaves the intent queued, so the get below still finds it.
        waitUntil("the lock screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
