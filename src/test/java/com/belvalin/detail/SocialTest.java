package com.belvalin.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvalin.TestHosts;
import com.belvalin.account.UserSession;
import com.belvalin.api.ApiFactory;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.config.AppConfig;
import com.belvalin.data.dao.CommentDraftTable;
import com.belvalin.dialog.comment.CommentInputDialog;
import com.belvalin.dialog.comment.CommentLoginDialog;
import com.belvalin.dialog.share2.ShareDialog;
import com.belvalin.listener.CardListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.network.ApiError;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.widgets.LoadMoreListView;
import com.simple.database.task.DatabaseProxy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.belvalin.detail.DetailTestSupport.feedItem;
import static com.belvalin.detail.DetailTestSupport.openDetail;
import static com.belvalin.detail.DetailTestSupport.requests;
import static com.belvalin.detail.DetailTestSupport.settle;
import static com.belvalin.detail.DetailTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook sign-in, the comments screen and its drafts, favourites, report and share.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * One server serves every test in the class. Only setUp's reset runs between tests, so
     * anything the server itself keeps can carry over from one test to the next.
     */
    @BeforeClass
    public static void startServer() {
        DetailTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DetailTestSupport.stopServer();
    }

    @Before
    public void setUp() {
        DetailTestSupport.resetState();
    }

    /**
     * This is polled by waitUntil. It reads the session again on each call rather than holding a
     * value taken once.
     */
    private static final Callable<Boolean> SIGNED_IN = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return UserSession.getInstance().isLoggedIn();
        }
    };

    /**
     * The intent carries only a list position, so the item must be posted to NewsItemResolver
     * before the activity starts. The method returns only once at least one comment row exists, so
     * an item without comments never gets past the wait.
     */
    private static Activity openComments(NewsItem item) {
        NewsItemResolver.postNewsItem(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("list_pos", 0);
        final Activity activity = DetailTestSupport.start(intent).get();
        final ListView list = (ListView) activity.findViewById(R.id.d8);
        waitUntil("the comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && comments(list) > 0;
            }
        });
        return activity;
    }

    /**
     * Counts comment rows only. For example, an adapter count of 12 with 1 header and 1 footer
     * gives 10.
     */
    private static int comments(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The index counts from the first comment, not from the first adapter position. A new view is
     * built on each call with no recycled view, so two calls for the same index return two
     * different views.
     */
    private static View row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(list.getHeaderViewsCount() + index, null, list);
    }

    /**
     * The pause lets the dialog show before it is read. The cast fails if any other dialog was
     * shown after it.
     */
    private static CommentInputDialog openInput(Activity activity) {
        activity.findViewById(R.id.ir).performClick();
        settle(200);
        return (CommentInputDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This does not wait for the post. Callers wait on the request or on the list themselves.
     */
    private static void send(CommentInputDialog input, String text) {
        ((EditText) input.findViewById(R.id.e4)).setText(text);
        input.findViewById(R.id.e8).performClick();
    }

    /**
     * Matches on a substring of the body, so a reply whose body contains the text also counts.
     */
    private static boolean posted(String text) {
        for (Map<String, Object> r : requests("POST", "/comments/")) {
            if (String.valueOf(r.get("body")).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInWithFacebookFromTheMeMenuAndTheCommentLoginDialogThenSignOut() {
        // The order matters: the language is set first, then the host is built from its code, and
        // only then are the URLs rebuilt from that host.
        LanguageManager.getInstance().saveLanguageId(RuntimeEnvironment.getApplication(), "en");
        LanguageManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "en");
        ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(RuntimeEnvironment.getApplication()));
        ApiEndpoints.refreshUrls();
        AppConfig.getInstance().setCateActShow(true);
        AppConfig.getInstance().markInstalled();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();

        main.findViewById(R.id.jp).performClick();
        waitUntil("the Facebook sign-in", SIGNED_IN);
        // Checks the user the sign-in returns in this setup.
        assertEquals("facebook", UserSession.getInstance().getUser().source);
        assertEquals("Local User", UserSession.getInstance().getUser().name);
        // get(0) assumes this sign-in is the first POST to /users/ since the reset.
        assertTrue(String.valueOf(requests("POST", "/users/").get(0).get("body")).contains("facebook"));

        // Signed in, the avatar offers to sign out.
        main.findViewById(R.id.jp).performClick();
        // The latest alert is the sign-out confirmation, and its positive button confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertFalse(UserSession.getInstance().isLoggedIn());

        // From the comment input, the commenter's avatar opens the login dialog.
        Activity comments = openComments(feedItem("rec", "a1"));
        CommentInputDialog input = openInput(comments);
        input.findViewById(R.id.e6).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof CommentLoginDialog);
        login.findViewById(R.id.jp).performClick();
        waitUntil("the Facebook sign-in from comments", SIGNED_IN);
    }

    @Test
    public void commentsAreListedLoadedPostedRepliedLikedAndEmptyOnesRefused() {
        final Activity activity = openComments(feedItem("rec", "a1"));
        final ListView list = (ListView) activity.findViewById(R.id.d8);
        // Only the first page has loaded at this point.
        int shown = comments(list);
        assertTrue(shown >= 1);

        ((LoadMoreListView) list).notifyLoadMore();
        waitUntil("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, Object> r : requests("GET", "articles/article/a1/comments/")) {
                    if (String.valueOf(r.get("query")).contains("read_tag=")) {
                        return true;
                    }
                }
                return false;
            }
        });

        final CommentInputDialog input = openInput(activity);
        // The count is taken before sending, so the assertion below shows that empty text sent
        // nothing.
        int posts = requests("POST", "/comments/").size();
        send(input, "");
        assertEquals("Please write something first", DetailTestSupport.lastToast());
        assertEquals(posts, requests("POST", "/comments/").size());

        // A posted comment goes to the top of the list, just after the headers.
        send(input, "Great news for the farmers");
        waitUntil("the comment shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object first = list.getAdapter().getItem(list.getHeaderViewsCount());
                return first instanceof Comment && "Great news for the farmers".equals(((Comment) first).content);
            }
        });
        assertTrue(posted("Great news for the farmers"));

        // Reply to the first comment of the list.
        final Comment target = (Comment) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        row(list, 1).findViewById(R.id.io).performClick();
        settle(200);
        send((CommentInputDialog) ShadowDialog.getLatestDialog(), "I agree");
        waitUntil("the reply posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, Object> r : requests("POST", "/comments/")) {
                    String body = String.valueOf(r.get("body"));
                    if (body.contains("I agree") && body.contains(target.id)) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Like that comment.
        final int likes = target.likeCount;
        // The comment is found again by identity, because the reply can add rows and move it. If
        // it appears more than once, the last match wins.
        int position = -1;
        for (int i = 0; i < comments(list); i++) {
            if (list.getAdapter().getItem(list.getHeaderViewsCount() + i) == target) {
                position = i;
            }
        }
        row(list, position).findViewById(R.id.in).performClick();
        waitUntil("the like counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "comments/" + target.id + "/likes").isEmpty() && target.likeCount == likes + 1;
            }
        });
    }

    @Test
    public void aDeviceReadersOwnCommentShowsTheNameTheServerGaveTheDevice() {
        // Online and not signed up yet, the app signs the device up.
        AppConfig.getInstance().setRegistered(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the device signed up", () -> AppConfig.getInstance().isRegistered());
        String name = AppConfig.getInstance().getUser().name;
        assertFalse(name.isEmpty());

        final Activity activity = openComments(feedItem("rec", "a1"));
        final ListView list = (ListView) activity.findViewById(R.id.d8);
        send(openInput(activity), "Count me in");
        // The user's own new comment is at index 0 after the headers.
        waitUntil("the comment shown", () -> list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof Comment
                && "Count me in".equals(((Comment) list.getAdapter().getItem(list.getHeaderViewsCount())).content));
        // The row shows the name the server gave at sign-up, which was checked above to be
        // non-empty.
        assertTrue(TestHosts.visibleText(row(list, 0)).contains(name));
    }

    @Test
    public void aCommentWrittenOfflineIsKeptAsADraftAndSentWhenTheNetworkReturns() {
        Activity activity = openComments(feedItem("rec", "a1"));
        // The network is marked down and the failure is set up before sending, so the first post
        // is the one that fails.
        DetailTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, false);
        DetailTestSupport.server.failNext("article/a1/comments", 503, 503, "offline", 1);
        send(openInput(activity), "Written on the train");
        waitUntil("the failed post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failed post still reaches the server, which is why posted() becomes true.
                return posted("Written on the train");
            }
        });
        waitUntil("the draft kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one draft is kept for the one failed comment.
                return TestHosts.<List>answer(DatabaseProxy.create(CommentDraftTable.class)::getAll).size() == 1;
            }
        });
        // Nothing is sent again while the network stays down.
        assertEquals(1, requests("POST", "/comments/").size());

        DetailTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // The broadcast, not the flag alone, is what makes the draft be sent. Setting the network
        // back without it would leave the count at 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the draft sent again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("POST", "/comments/").size() == 2;
            }
        });
        assertTrue(String.valueOf(requests("POST", "/comments/").get(1).get("body")).contains("Written on the train"));
    }

    @Test
    public void favouritesListLocalAndServerOnesOpensOneAndRemovesIt() {
        // One favourite kept on the server, one on the device only.
        final boolean[] saved = {false};
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = "a9";
        record.template = "article";
        ApiFactory.createFavoriteApi().addFavoriteRecord("a9", record, new CardListener<Boolean>() {
            @Override
            public void handle(ApiError error, Boolean result) {
                saved[0] = true;
            }
        });
        waitUntil("the server favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        });
        NewsItem local = feedItem("rec", "a19");
        local.top = true;
        NewsPresenter.getInstance().saveNews(local);
        // The pause lets the local save finish before the favourites screen reads it.
        settle(200);

        final Activity favourites = Robolectric.buildActivity(FavoriteNewsActivity.class).setup().get();
        final com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment list =
                (com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment)
                        favourites.getFragmentManager().findFragmentById(R.id.ec);
        waitUntil("both favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids(list).contains("a9") && ids(list).contains("a19");
            }
        });

        // Open the server one and take it out of the favourites there.
        NewsItem favourite = item(list, "a9");
        Activity detail = openDetail(favourite, 0).get();
        assertTrue(detail instanceof NewsDetailActivity);
        final View star = detail.findViewById(R.id.detail_favorite);
        // Waiting for the star to show the saved state first means the click below removes the
        // favourite instead of acting on an unloaded state.
        waitUntil("the favourite shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return star.isSelected();
            }
        });
        star.performClick();
        waitUntil("the favourite removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are required: the server DELETE, and the list dropping the item.
                return !requests("DELETE", "users/mine/favorites").isEmpty() && !ids(list).contains("a9");
            }
        });
        // The device-only favourite stays. The message prints the ids if it does not.
        assertTrue(String.valueOf(ids(list)), ids(list).contains("a19"));
    }

    @Test
    public void reportAnArticleAndShareItToAnAppAndToFacebook() {
        // Report with a reason.
        NewsItem item = feedItem("rec", "a1");
        // The report screen gets only the id and template through the record. The item is posted
        // to the resolver separately.
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = item.id;
        record.template = item.template;
        NewsItemResolver.postNewsItem(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsReportActivity.class);
        intent.putExtra("news_read_record", record);
        Activity report = DetailTestSupport.start(intent).get();
        ListView reasons = (ListView) report.findViewById(R.id.f0);
        // Chooses the first reason. The body check below expects that reason's text.
        reasons.getAdapter().getView(0, null, reasons).performClick();
        report.findViewById(R.id.f_).performClick();
        waitUntil("the report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "articles/article/a1/report").isEmpty()
                        && "Thank you, your report was sent".equals(DetailTestSupport.lastToast());
            }
        });
        assertTrue(String.valueOf(requests("POST", "articles/article/a1/report").get(0).get("body")).contains("Fake news"));

        // Share through the system share sheet, to an app that takes text.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, whatsapp);
        final Activity detail = openDetail(item, 0).get();
        detail.findViewById(R.id.detail_share_button).performClick();
        final ShareDialog sheet = (ShareDialog) ShadowDialog.getLatestDialog();
        final GridView apps = (GridView) sheet.findViewById(R.id.l3);
        // Targets are filled in after the sheet opens, so the wait comes before index 0 is read.
        waitUntil("the share targets", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps.getAdapter().getCount() > 0;
            }
        });
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        // The shared text must carry the article link marker "url:".
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("url:"));

        // Share to Facebook from the side panel: the stand-in signs in, then shares.
        detail.findViewById(R.id.jt).performClick();
        // Both conditions are required, because the share signs in before it shares.
        waitUntil("the Facebook share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailTestSupport.toastShown("Shared to Facebook") && UserSession.getInstance().isLoggedIn();
            }
        });
    }

    private static List<Object> items(com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment list) {
        // A null fragment fails here with a message, not with a NullPointerException.
        assertNotNull("no list", list);
        return list.getAdapter().getItems();
    }

    private static List<String> ids(com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment list) {
        List<String> ids = new java.util.ArrayList<>();
        for (Object o : items(list)) {
            // Every item is cast to NewsItem, so any other item type throws ClassCastException.
            ids.add(((NewsItem) o).id);
        }
        return ids;
    }

    private static NewsItem item(com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment list, String id) {
        for (Object o : items(list)) {
            if (id.equals(((NewsItem) o).id)) {
                return (NewsItem) o;
            }
        }
        throw new AssertionError(id);
    }
}
