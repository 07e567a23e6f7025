package com.belvalin.feed;

import android.app.Fragment;
import android.app.FragmentManager;

import com.belvalin.api.ApiFactory;
import com.belvalin.beans.NewsMedia;
import com.belvalin.beans.User;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.network.ApiError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The For You tab loads once more after a sign-in; the main screen's Following tab lists the
 * media the user follows, and its add button opens the Add-sources screen.
 */
public class ForYouAndFollowingTest extends FeedTestBase {

    @Test
    public void forYouReloadsOnceAfterSignIn() {
        // Tracked so closeScreens destroys the main screen after the test.
        ActivityController<MainActivity> host = track(Robolectric.buildActivity(MainActivity.class).setup().visible());
        final MainActivity activity = host.get();
        final ForUNewsFragment[] forYou = new ForUNewsFragment[1];
        FeedTestSupport.waitUntil("the For You tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment can be nested, so find also searches child fragment managers.
                forYou[0] = find(activity.getFragmentManager(), ForUNewsFragment.class);
                return forYou[0] != null && forYou[0].getAdapter() != null;
            }
        });
        waitForNews(forYou[0], 10);
        // Lets follow-up loads finish, so that loads counts every For You request made before the
        // sign-in.
        FeedTestSupport.settle(500);
        final int loads = FeedTestSupport.requests("categories/rec/articles/next/").size();

        User user = new User();
        user.id = "fb-1";
        user.name = "Asha";
        user.source = "facebook";
        user.token = "tk-fb";
        activity.onLogin(user);
        assertTrue(activity.isLoginPending);
        // back from the sign-in screen
        host.pause().resume();
        forYou[0].startRefresh();

        FeedTestSupport.waitUntil("the refresh and the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two more requests are needed: the manual refresh and the reload that the sign-in
                // triggers.
                return FeedTestSupport.requests("categories/rec/articles/next/").size() >= loads + 2;
            }
        });
        FeedTestSupport.settle(300);
        // The pending flag must be cleared once the reload has run.
        assertFalse(activity.isLoginPending);
    }

    @Test
    public void followingTabListsFollowedMedia() {
        // Following happens through the app's API before the main screen opens, so the tab's first
        // request already sees both media.
        follow("sportswire.example");
        follow("techjournal.example");

        MainActivity main = track(Robolectric.buildActivity(MainActivity.class).setup().visible()).get();
        final SubscribeFragment fragment = openTab(main, "Following", SubscribeFragment.class);
        FeedTestSupport.waitUntil("the followed media", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly two, because titles skips the placeholder cards.
                return titles(fragment.subscribeAdapter.getItems()).size() == 2;
            }
        });

        List<String> titles = titles(fragment.subscribeAdapter.getItems());
        assertTrue(titles.toString(), titles.contains("Sports Wire"));
        assertTrue(titles.toString(), titles.contains("Tech Journal"));
        assertTrue(FeedTestSupport.requests("medias/subscribed/").size() >= 1);

        fragment.getView().findViewById(R.id.th).performClick();
        // getNextStartedActivity reads the intent Robolectric recorded. No screen is actually
        // launched.
        assertEquals(AddSourceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void follow(String site) {
        final AtomicInteger done = new AtomicInteger();
        ApiFactory.createMediaApi().subscribeMedia(site, new CardListener() {
            @Override
            public void handle(ApiError error, Object result) {
                // Counts every callback, whether or not error is null. A failed follow still ends
                // the wait, and then shows up as a missing title.
                done.incrementAndGet();
            }
        });
        FeedTestSupport.waitUntil("following " + site, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() == 1;
            }
        });
    }

    /** Titles of the real media cards (the loading placeholders have none). */
    private static List<String> titles(List items) {
        List<String> titles = new ArrayList<>();
        for (Object o : items) {
            // Every item must be a NewsMedia, or the cast throws.
            NewsMedia media = (NewsMedia) o;
            if (media.title != null && !media.title.isEmpty()) {
                titles.add(media.title);
            }
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager == null) {
            return null;
        }
        // Depth first. The first match in the manager's order wins.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
