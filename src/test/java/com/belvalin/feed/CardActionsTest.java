package com.belvalin.feed;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belvalin.TestHosts;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.data.dao.FavDraftTable;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.action.FavoritePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionMenu;
import com.belvalin.mvp.ui.main.newslist.presenter.action.OfflineFavoritePresenter;
import com.belvalin.mvp.ui.main.newslist.view.FavIconView;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.utils.helper.ClickGuard;
import com.simple.database.task.DatabaseProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions of a card: like, favourite (kept as a draft while offline and sent later),
 * "not interested", report and share.
 */
public class CardActionsTest extends FeedTestBase {

    @Test
    public void likeAndFavouriteOfACardReachTheServer() {
        NewsListFragment fragment = new NewsListFragment();
        show(fragment, "world");
        final NewsItem item = waitForNews(fragment, 3).get(0);
        View card = rowAt(fragment.getRecyclerView(), 0).itemView;

        card.findViewById(R.id.pf).performClick();
        FeedTestSupport.waitUntil("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The like counts as done when its request is recorded once and the shared item is
                // marked hot.
                return FeedTestSupport.requests("articles/" + item.template + "/" + item.id + "/likes/").size() == 1
                        && item.hot;
            }
        });
        // ClickGuard can drop a click that comes too soon after the last one; resetting
        // lastClickTime lets the favourite click through.
        ClickGuard.lastClickTime = 0;
        card.findViewById(R.id.pn).performClick();
        FeedTestSupport.waitUntil("the favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedTestSupport.requests("users/mine/favorites").size() == 1;
            }
        });

        // The favourite also sets the item's top flag.
        assertTrue(item.top);
        assertEquals("POST", FeedTestSupport.requests("users/mine/favorites").get(0).get("method"));
        assertTrue(FeedTestSupport.server.stateJson().contains(item.id));
    }

    @Test
    public void favouriteWhileOfflineIsKeptAsADraftAndSentWhenOnline() {
        NewsItem item = NewsItem.create();
        item.id = "a7";
        item.template = "article";
        item.type = 0;
        FavoritePresenter presenter = new FavoritePresenter();
        presenter.attach(BelvaLinApp.getInstance(), new FavIconView() {
            @Override
            public void onChangeFavIcon(boolean isTop, int resId, boolean clickable) {
            }
        });

        // The network is marked off before doFavorite, so the favourite is written as a draft
        // instead of being sent.
        FeedTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        presenter.doFavorite(item, false);
        presenter.detach();
        // A fixed pause, since the expectation is that no favourite request arrives.
        FeedTestSupport.settle(300);
        assertEquals(0, FeedTestSupport.requests("users/mine/favorites").size());
        assertEquals(1, drafts().size());

        FeedTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Resending runs only after the network is back on. The second wait proves the draft is
        // removed once sent.
        new OfflineFavoritePresenter().reSendFavoriteDraft();
        FeedTestSupport.waitUntil("the draft sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedTestSupport.requests("users/mine/favorites").size() == 1;
            }
        });
        FeedTestSupport.waitUntil("the sent draft gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drafts().isEmpty();
            }
        });
    }

    @Test
    public void notInterestedRemovesTheCard() {
        NewsListFragment fragment = new NewsListFragment();
        show(fragment, "world");
        final NewsItem item = waitForNews(fragment, 3).get(0);
        final List items = fragment.getAdapter().getItems();

        // The row is found by the item's current index in the adapter, not assumed to be at
        // position 0.
        rowAt(fragment.getRecyclerView(), items.indexOf(item)).itemView.findViewById(R.id.ln).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        ListView reasons = (ListView) menu.findViewById(R.id.iz);
        // populateItems creates the reason rows, so the first one can be clicked.
        shadowOf(reasons).populateItems();
        reasons.getChildAt(0).performClick();
        // The first reason is chosen before confirming; the sent body must carry a reason field.
        menu.findViewById(R.id.j3).performClick();

        FeedTestSupport.waitUntil("the card removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !items.contains(item);
            }
        });
        List<Map<String, Object>> sent = FeedTestSupport.requests("articles/" + item.template + "/" + item.id + "/unlike/");
        assertEquals(1, sent.size());
        assertTrue(String.valueOf(sent.get(0).get("body")).contains("reason"));
    }

    @Test
    public void hidingASponsoredCardSendsTheDislike() {
        NewsItem item = NewsItem.create();
        item.id = "a7";
        item.template = "article";
        item.type = 30;
        FeedTestSupport.HostActivity host = track(Robolectric.buildActivity(FeedTestSupport.HostActivity.class).setup()).get();

        // A type 30 item gets its menu without any list; confirming with R.id.j3 must still post
        // the unlike for article/a7.
        new NewsActionMenu(host).showItemMenu(item, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.j3).performClick();
        FeedTestSupport.waitUntil("the dislike", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedTestSupport.requests("articles/article/a7/unlike/").size() == 1;
            }
        });
    }

    @Test
    public void reportAndShareFromTheCardMenu() {
        // A WhatsApp package is installed so the share can target it; the share intent must name
        // com.whatsapp.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.enabled = true;
        shadowOf(BelvaLinApp.getInstance().getPackageManager()).installPackage(whatsApp);

        NewsListFragment fragment = new NewsListFragment();
        ActivityController<FeedTestSupport.HostActivity> host = show(fragment, "rec");
        List<NewsItem> news = waitForNews(fragment, 10);
        NewsItem video = null;
        for (NewsItem n : news) {
            // The last item of type 22 among the ten loaded is used; the assert below fails when
            // there is none.
            if (n.getType() == 22) {
                video = n;
            }
        }
        assertNotNull(video);
        int position = fragment.getAdapter().getItems().indexOf(video);

        rowAt(fragment.getRecyclerView(), position).itemView.findViewById(R.id.pb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.l7).performClick();
        Intent report = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(NewsReportActivity.class.getName(), report.getComponent().getClassName());
        NewsReadRecord record = report.getParcelableExtra("news_read_record");
        assertEquals(video.id, record.newsId);

        ClickGuard.lastClickTime = 0;
        rowAt(fragment.getRecyclerView(), position).itemView.findViewById(R.id.pb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.l0).performClick();
        // The share intent may be started from the application or from the host activity, so both
        // queues are checked.
        Intent share = shadowOf(BelvaLinApp.getInstance()).getNextStartedActivity();
        if (share == null) {
            share = shadowOf(host.get()).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(video.subtitle));
    }

    private static List drafts() {
        return TestHosts.<List>answer(DatabaseProxy.create(FavDraftTable.class)::getAll);
    }
}
