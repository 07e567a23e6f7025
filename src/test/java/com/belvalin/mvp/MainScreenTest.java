package com.belvalin.mvp;

import android.app.Dialog;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.ConfirmDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.hot.HotNewsActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.utils.ChannelManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.NewsServer;

import static com.belvalin.mvp.StartTestSupport.advance;
import static com.belvalin.mvp.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5, the main screen: tabs switch the channel page, the edit button opens the category editor,
 * the 24-hour bar opens the hot news, and a newer version on the server brings the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @AfterClass
    public static void stopServer() {
        StartTestSupport.stopServer();
    }

    @Test
    public void tabsEditHotNewsAndUpdate() {
        NewsServer server = StartTestSupport.startServer();
        server.setOfferedVersion("9.9", 999);
        StartTestSupport.returningEnglishUser();
        AppConfig.getInstance().setRegistered(true);
        AppConfig.getInstance().setLaunched();
        DynamicConfig.getInstance().setNewsIn24h("en", true);
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        main.findViewById(R.id.lt).performClick();
        assertEquals(EditCateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TextView hotNews = (TextView) main.findViewById(R.id.ob);
        assertEquals(View.VISIBLE, hotNews.getVisibility());
        hotNews.performClick();
        assertEquals(HotNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        waitUntil("the update dialog", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                advance(500);
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof ConfirmDialog && dialog.isShowing();
            }
        });
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.c0)).getText().toString();
        assertTrue(title, title.startsWith(main.getString(R.string.ef)));
    }

    /** Sports, For You, Sports again: each visit shows the page's list. */
    @Test
    public void everyTabShowsItsListOnEveryVisit() {
        StartTestSupport.startServer();
        StartTestSupport.returningEnglishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        showsList(pager, tabs.getChildAt(5), "Home side clinch series");
        showsList(pager, tabs.getChildAt(0), "Monsoon arrives early");
        showsList(pager, tabs.getChildAt(5), "Home side clinch series");
    }

    private static void showsList(final ViewPager pager, View tab, final String news) {
        tab.performClick();
        waitUntil(news, new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                Fragment page = ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
                return page != null && StartTestSupport.visibleText(page.getView()).contains(news);
            }
        });
    }
}
