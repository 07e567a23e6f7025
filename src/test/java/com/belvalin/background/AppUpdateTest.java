package com.belvalin.background;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.ConfirmDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.NewsServer;

import static com.belvalin.background.BackgroundTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check of the main screen against the version the stand-in offers: a newer one is
 * offered in a dialog, downloaded and handed to the installer; the same version shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private NewsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server is shared between tests and its records are reset here; it is stopped only
        // once, after the class.
        server = startServer();
        registeredEnglishUser();
        // Marks the app as launched before, so opening the main screen goes straight to the update
        // check.
        AppConfig.getInstance().setLaunched();
    }

    @AfterClass
    public static void tearDown() {
        stopServer();
    }

    private void openMainScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the request itself; the answer still has to arrive and be handled.
        waitUntil("the update check", () -> !requests(server, "GET", "apps/auto_update").isEmpty());
        // Real time for the response to reach the app, then the looper clock moved so delayed work
        // shows the dialog.
        settle(500);
        advance(500);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        server.setOfferedVersion("2.0", 2);
        openMainScreen();
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Starts the download; a toast confirms it before the installer opens.
        dialog.findViewById(R.id.j3).performClick();
        assertEquals(app.getString(R.string.apk_download_start), ShadowToast.getTextOfLatestToast());
        waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is reached through a view intent with the package-archive type and a
        // non-empty downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertFalse(requests(server, "GET", ".apk").isEmpty());
    }

    /** The feed's update card is not cached: the next launch shows the cached feed without it. */
    @Test
    public void nextLaunchShowsTheCachedFeedWithoutTheUpdateCard() {
        server.setOfferedVersion("2.0", 2);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Type 17 is the card this test waits for as the update card.
        waitUntil("the update card", () -> feedTypes(first.get()).contains(17));
        // The first screen is fully destroyed so the second launch starts fresh.
        first.pause().stop().destroy();
        // Feed requests fail, so the second launch can only show what was cached.
        server.failNext("articles", 503, 503, "offline", 10);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the cached feed", () -> feedTypes(next).size() > 1);
        assertFalse(feedTypes(next).contains(17));
    }

    private static List<Integer> feedTypes(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        List<Integer> types = new ArrayList<>();
        // An empty list until the pager has its adapter and the current page its adapter.
        Fragment page = pager.getAdapter() == null ? null
                : ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
        if (page instanceof ForUNewsFragment && ((ForUNewsFragment) page).getAdapter() != null) {
            for (Object item : ((ForUNewsFragment) page).getAdapter().getItems()) {
                types.add(((NewsItem) item).type);
            }
        }
        return types;
    }

    @Test
    public void sameVersionShowsNothing() {
        server.setOfferedVersion("1.0", 1);
        openMainScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null; String.valueOf and instanceof both accept that.
        assertFalse(String.valueOf(dialog), dialog instanceof ConfirmDialog);
    }
}
