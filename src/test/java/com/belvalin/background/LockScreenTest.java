package com.belvalin.background;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.DynamicConfig;
import com.belvalin.push.lockscreen.LockScreenActivity;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.services.WallPaperService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock-screen news card: shown from the cached hot news when the screen goes off, closed by a
 * swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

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
    public void screenOffShowsTheCachedHotNewsCardAndASwipeClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this setting the screen-off broadcast has no card to show.
        DynamicConfig.getInstance().setLockScreenNews(true);
        cacheHotNews();
        // The quick-read service listens to the screen while it runs.
        Robolectric.buildService(QuickReadService.class).create();

        // The host has no real screen, so screen-off is only this broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Peek leaves the intent in place for the getNextStartedActivity call below.
        waitUntil("the lock screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());

        // The test host has no working WallpaperManager, so the wallpaper service is not bound
        // and the card shows over the plain background.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WallPaperService.class));
        Activity screen = Robolectric.buildActivity(LockScreenActivity.class, lockScreen).setup().get();
        // The card shows a cached hot story (the newest not shown on the lock screen before).
        String title = ((NewsItem) lockScreen.getParcelableExtra("news")).title;
        // The title is in the message so a failure shows what the card got.
        assertTrue(String.valueOf(title), title != null && !title.isEmpty());
        assertTrue(visibleText(screen.getWindow().getDecorView()).contains(title));

        long now = SystemClock.uptimeMillis();
        // Both events share one down time, so they form a single gesture.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 600, 0));
        // A swipe of 480 px to the right (40 to 520) with only 10 px of vertical drift, taking 200
        // ms.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 520, 610, 0));
        // The lifecycle is driven by hand, so finishing, not destruction, is what the swipe can
        // show.
        assertTrue(screen.isFinishing());
    }
}
