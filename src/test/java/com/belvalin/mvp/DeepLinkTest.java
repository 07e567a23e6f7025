package com.belvalin.mvp;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.utils.CategoryUtils;
import com.belvalin.utils.ChannelManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.belvalin.mvp.StartTestSupport.nextStarted;
import static com.belvalin.mvp.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deep links: belvalin://main-tab/&lt;key&gt; opens the main screen on that channel's tab,
 * belvalin://detail?id=... fetches the article and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @AfterClass
    public static void stopServer() {
        // All tests share one server, stopped once after the class.
        StartTestSupport.stopServer();
    }

    /** The link goes through the splash (as from a browser) to the main screen. */
    private MainActivity open(String link) {
        StartTestSupport.startServer();
        StartTestSupport.grantPhonePermission();
        StartTestSupport.returningEnglishUser();
        // The channels must be set before the link is handled, or its key cannot be found among
        // them.
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        // The splash forwards to the main screen; the link travels on in that intent.
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    @Test
    public void mainTabLinkSelectsTheChannel() {
        MainActivity main = open("belvalin://main-tab/sports");
        List channels = ChannelManager.getInstance().getMyChannels();
        ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        // The pager page must equal the channel's index in the user's channel list.
        assertEquals(CategoryUtils.indexOfCategory(channels, "sports"), pager.getCurrentItem());
    }

    /** A link while the main screen shows: the tab strip scrolls and moves its indicator to the tab. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void linkOnTheShownMainScreenMovesTheStripToTheTab() {
        StartTestSupport.startServer();
        StartTestSupport.returningEnglishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivered as a new intent to an already running main screen, the path for a link
        // arriving while it shows.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("belvalin://main-tab/business")));
        HorizontalScrollView strip = (HorizontalScrollView) main.get().findViewById(R.id.fg);
        View tab = ((ViewGroup) strip.getChildAt(0)).getChildAt(6);
        // The tab must lie entirely inside the strip's visible scroll window.
        assertTrue(tab.getLeft() >= strip.getScrollX() && tab.getRight() <= strip.getScrollX() + strip.getWidth());
    }

    @Test
    public void detailLinkOpensTheArticle() {
        final MainActivity main = open("belvalin://detail?id=a1&lang=en&type=article");
        waitUntil("the article screen", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits for any started activity, then checks that it is the article screen.
                return nextStarted(main) != null;
            }
        });
        assertEquals(NewsDetailActivity.class.getName(), nextStarted(main));
    }
}
