package com.belvalin.mvp;

import android.view.View;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.utils.LanguageManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NewsServer;

import static com.belvalin.mvp.StartTestSupport.nextStarted;
import static com.belvalin.mvp.StartTestSupport.requested;
import static com.belvalin.mvp.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * First run: the launcher opens the splash with the language picker; picking a language
 * registers the device with the server and goes on to the interests screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @AfterClass
    public static void stopServer() {
        // The server is shared across the class and stopped once at the end.
        StartTestSupport.stopServer();
    }

    @Test
    public void pickLanguageRegistersAndGoesToInterests() {
        NewsServer server = StartTestSupport.startServer();
        StartTestSupport.grantPhonePermission();

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                StartTestSupport.launcherIntent()).setup().get();

        // All eight language buttons must show on first run.
        int[] languages = {R.id.nx, R.id.o4, R.id.ny, R.id.nz, R.id.o0, R.id.o1, R.id.o2, R.id.o3};
        for (int id : languages) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }

        // This button must select English, as the stored language id asserted below shows.
        splash.findViewById(R.id.o4).performClick();
        waitUntil("the next screen", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                return nextStarted(splash) != null;
            }
        });

        assertEquals(ChooseCateActivity.class.getName(), nextStarted(splash));
        assertEquals("en", LanguageManager.getInstance().getLanguageId(RuntimeEnvironment.getApplication()));
        // Registration is the POST to users/ made after the language is picked.
        assertTrue(requested(server, "POST", "users/"));
    }
}
