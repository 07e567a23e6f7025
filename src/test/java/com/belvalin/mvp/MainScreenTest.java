package com.belvalin.mvp;

import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.TestHosts;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.ConfirmDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.hot.HotNewsActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.helper.ClickGuard;
import com.google.android.youtube.player.YouTubePlayerFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.NewsServer;

import static com.belvalin.mvp.StartTestSupport.advance;
import static com.belvalin.mvp.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: tabs switch the channel page, the edit button opens the category editor,
 * the 24-hour bar opens the hot news, and a newer version on the server brings the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs once after all tests of the class; the server is shared between them, and the JVM proxy
     * must not outlive it.
     */
    @AfterClass
    public static void stopServer() {
        StartTestSupport.stopServer();
    }

    @Test
    public void tabsEditHotNewsAndUpdate() {
        NewsServer server = StartTestSupport.startServer();
        // The offered version code 999 must stay above the app's own, or no update dialog comes
        // and the final wait fails after 60 s.
        server.setOfferedVersion("9.9", 999);
        StartTestSupport.returningEnglishUser();
        AppConfig.getInstance().setRegistered(true);
        AppConfig.getInstance().setLaunched();
        // Turns on the 24-hour bar for English, which the visibility check below needs.
        DynamicConfig.getInstance().setNewsIn24h("en", true);
        // Tab indexes in these tests follow the order of this channel list.
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.lu);
        // The tab strip is the first child of fg; child i is the tab for pager page i.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // getNextStartedActivity takes the intent off the queue, so the check after the hot news
        // click sees only that start.
        main.findViewById(R.id.lt).performClick();
        assertEquals(EditCateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TextView hotNews = (TextView) main.findViewById(R.id.ob);
        assertEquals(View.VISIBLE, hotNews.getVisibility());
        hotNews.performClick();
        assertEquals(HotNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // waitUntil never moves the looper clock, so each poll advances it 500 ms to run delayed
        // posts on the way to the dialog.
        waitUntil("the update dialog", new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                advance(500);
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof ConfirmDialog && dialog.isShowing();
            }
        });
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.c0)).getText().toString();
        // The title only has to start with the string ef; the title itself is the failure message.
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
        // The second Sports visit checks that a page left and then reopened still shows its list.
        showsList(pager, tabs.getChildAt(5), "Home side clinch series");
        showsList(pager, tabs.getChildAt(0), "Monsoon arrives early");
        showsList(pager, tabs.getChildAt(5), "Home side clinch series");
    }

    private static void showsList(final ViewPager pager, View tab, final String news) {
        tab.performClick();
        waitUntil(news, new StartTestSupport.Condition() {
            @Override
            public boolean holds() {
                // getCurrentFragment may be null until the pager has made the page; visibleText
                // counts only shown views.
                Fragment page = ((MainPagerAdapter) pager.getAdapter()).getCurrentFragment();
                return page != null && StartTestSupport.visibleText(page.getView()).contains(news);
            }
        });
    }

    /**
     * With the YouTube app, the trailer card plays inline on For You, then on Videos (the
     * For You page, kept by the pager, lays out again when the mini player hides), then on For You.
     */
    @Test
    public void trailerPlaysInlineOnForYouThenVideosThenForYouAgain() throws Exception {
        StartTestSupport.startServer();
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        final MainActivity main = TestHosts.launch("en");
        for (String tab : new String[] {"For You", "Videos", "For You"}) {
            TestHosts.tap(main.getWindow().getDecorView(), tab);
            // A one-slot array, because the lambda can capture only effectively final locals; the
            // wait fills it.
            final View[] picture = new View[1];
            TestHosts.waitFor("the trailer on " + tab, () -> (picture[0] = trailerPicture(main)) != null);
            // ClickGuard keeps the last click time in a static field; zeroing it keeps an earlier
            // round's tap from holding back this click.
            ClickGuard.lastClickTime = 0;
            picture[0].performClick();
            TestHosts.waitFor("the trailer playing in its card on " + tab, () -> {
                // Only a player shown inside this card's picture counts, so a player shown
                // elsewhere does not satisfy the wait.
                for (Fragment player : main.getFragmentManager().getFragments()) {
                    if (player instanceof YouTubePlayerFragment && player.getView() != null
                            && player.getView().isShown() && picture[0].findViewById(player.getId()) != null) {
                        return true;
                    }
                }
                return false;
            });
        }
    }

    /** Scrolls the shown page's list until the trailer card (a5) is at its top, and returns the card's picture. */
    private static View trailerPicture(MainActivity main) {
        Fragment page = ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.lu)).getAdapter()).getCurrentFragment();
        // Null makes the caller's wait poll again until the page is a news list with a view.
        if (!(page instanceof BaseNewsListFragment) || page.getView() == null) {
            return null;
        }
        RecyclerView list = ((BaseNewsListFragment) page).getRecyclerView();
        List<NewsItem> items = ((BaseNewsListFragment) page).getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if ("a5".equals(items.get(i).id)) {
                // The list's first row is its refresh header.
                RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(i + 1);
                // The row is not laid out yet; scrolling to it and returning null lets the next
                // poll find it.
                if (card == null) {
                    list.scrollToPosition(i + 1);
                    return null;
                }
                // Scrolling by the card's top, for example 340 px, brings the card to the list's
                // top; a negative top scrolls back.
                list.scrollBy(0, card.itemView.getTop());
                return card.itemView.findViewById(R.id.jl);
            }
        }
        return null;
    }
}
