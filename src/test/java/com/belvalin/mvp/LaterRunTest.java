package com.belvalin.mvp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.config.DynamicConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.receiver.ReferrerReceiver;
import com.belvalin.utils.ChannelManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NewsServer;

import static com.belvalin.mvp.StartTestSupport.advance;
import static com.belvalin.mvp.StartTestSupport.nextStarted;
import static com.belvalin.mvp.StartTestSupport.requested;
import static com.belvalin.mvp.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Later runs: the splash loads the channels from the server and, under the app's
 * remote-config defaults, waits for the splash ad, which shows with its countdown (and the defaults
 * turn the article's mood row on); skip opens the main screen, which has a tab per channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LaterRunTest {

    @AfterClass
    public static void stopServer() {
        StartTestSupport.stopServer();
    }

    @Test
    public void splashAdThenMainScreenWithChannelTabs() {
        NewsServer server = StartTestSupport.startServer();
        StartTestSupport.grantPhonePermission();
        StartTestSupport.returningEnglishUser();
        // Ad on with a 5 s show time, so the countdown starts at 5.
        DynamicConfig.getInstance().setSplashAdEnable(true);
        DynamicConfig.getInstance().setSplashShowTime(5);

        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                StartTestSupport.launcherIntent()).setup().get();
        final TextView skip = (TextView) splash.findViewById(R.id.t2);
        // Channels above one mean the server's list has replaced whatever was there before.
        waitUntil("the channels", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ChannelManager.getInstance().getMyChannels().size() > 1;
            }
        });
        // A second later the splash must still be waiting for the ad, not opening the main screen.
        advance(1000);
        assertNull(nextStarted(splash));
        // The remote-config defaults turn the article's mood row on.
        assertTrue(DynamicConfig.getInstance().isShowAttitude());
        waitUntil("the splash ad", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                return splash.findViewById(R.id.gz).getVisibility() == View.VISIBLE
                        && requested(server, "GET", "categories/sorted");
            }
        });
        // The countdown shows the seconds left (5 at the start) and goes down each second.
        String shown = skip.getText().toString();
        // Any of 1 to 5, since some seconds may already have passed before this check.
        assertTrue(shown, shown.matches("Skip [1-5]"));
        // Skips the five characters "Skip " to read the number.
        int seconds = Integer.parseInt(shown.substring(5));
        advance(1000);
        assertEquals("Skip " + (seconds - 1), skip.getText().toString());

        skip.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));

        int channels = ChannelManager.getInstance().getMyChannels().size();
        assertTrue(channels > 1);
        // Built on its own, without the splash's intent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        waitUntil("the channel tabs", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                return tabs.getChildCount() > 0;
            }
        });
        // One tab for each channel.
        assertEquals(channels, tabs.getChildCount());
    }

    @Test
    public void installReferrerWithAnEmptyCampaignStillStarts() {
        final NewsServer server = StartTestSupport.startServer();
        StartTestSupport.grantPhonePermission();
        StartTestSupport.returningEnglishUser();
        // A referrer with an empty campaign value must not stop the start-up.
        new ReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("referrer", "pid=partner&c="));
        try {
            Robolectric.buildActivity(SplashActivity.class, StartTestSupport.launcherIntent()).setup();
            waitUntil("the channels request", () -> requested(server, "GET", "categories/sorted"));
        } finally {
            // Runs even if the wait fails, so later tests get an empty referrer instead of this
            // one.
            new ReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("referrer", ""));
        }
    }
}
