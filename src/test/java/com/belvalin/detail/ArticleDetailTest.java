package com.belvalin.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvalin.TestHosts;
import com.belvalin.account.UserSession;
import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.User;
import com.belvalin.dialog.comment.CommentInputDialog;
import com.belvalin.dialog.league.FontSizeDialog;
import com.belvalin.dialog.share2.ShareDialog;
import com.belvalin.gallery.GalleryBrowserActivity;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.fragment.VideoFragment;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.GifDetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderTopView;
import com.belvalin.mvp.ui.newsdetail.widgets.EmojiHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.mvp.ui.newsdetail.widgets.RelativeNewsLayout;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.widgets.web.NewsWebView;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.imagebrowser.adapter.ImageAdapter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.belvalin.detail.DetailTestSupport.callPage;
import static com.belvalin.detail.DetailTestSupport.connectPage;
import static com.belvalin.detail.DetailTestSupport.feedItem;
import static com.belvalin.detail.DetailTestSupport.nextTap;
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
 * The article detail screens, the article page and its bridge, moods, the image browser,
 * the gallery, the video/GIF screens and what the list gets back; the detail ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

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

    private static Object field(Object owner, String name) {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static DetailHeaderView header(Activity activity) {
        return (DetailHeaderView) field(activity, "headerView");
    }

    private static String pageHtml(NewsWebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static QuickView openArticle(final Activity activity, final String text) {
        final QuickView page = header(activity).getDetailQuickView();
        waitUntil("the article page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageHtml(page).contains(text);
            }
        });
        return page;
    }

    @Test
    public void openingAnArticleShowsTitleSourceBodyAndRelatedArticles() {
        NewsItem item = feedItem("rec", "a1");
        Activity activity = openDetail(item, 2).get();
        assertTrue(activity instanceof NewsDetailActivity);

        QuickView page = openArticle(activity, "The monsoon reached the western coast");
        String html = pageHtml(page);
        assertEquals("file:///android_asset/html/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(html.contains("html/javascripts/JSBridge.js"));
        assertTrue(html.contains("html/javascripts/main.js"));
        assertTrue(html.contains("var hasData = true"));
        assertFalse(requests("GET", "articles/article/a1").isEmpty());

        DetailHeaderView header = header(activity);
        assertEquals("Monsoon arrives early over the western coast", header.getTitleView().getText().toString());
        TextView source = (TextView) header.getNewsSubscribeView().findViewById(R.id.jy);
        assertEquals(item.imageUrl, source.getText().toString());
        assertFalse(source.getText().toString().isEmpty());

        final DetailHeaderView h = header;
        waitUntil("related articles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RelativeNewsLayout related = h.getRelatedNewsView();
                return related != null && related.getVisibility() == View.VISIBLE && related.getChildCount() > 1;
            }
        });
    }

    @Test
    public void theArticleHeaderStacksTitleSourceAndLikesDownTheScreen() {
        final DetailHeaderView header = header(openDetail(feedItem("rec", "a1"), 0).get());
        waitUntil("the header laid out", () -> header.getWidth() > 0 && !header.isLayoutRequested());
        View title = header.getTitleView();
        View source = header.getNewsSubscribeView();
        View likes = header.getNewsLikeView();
        assertTrue(source.getTop() >= title.getBottom() && likes.getTop() >= source.getBottom());
        assertEquals(header.getWidth(), source.getWidth());
        assertTrue(likes.getWidth() > 0 && likes.getRight() <= header.getWidth());
    }

    /**
     * An article the server allows ads on (load_ad) shows a signed-in reader the ad
     * above its title, the ad inside it and one among its related news, each from its own
     * placement; a click on an ad is logged. (The splash ad is covered by LaterRunTest.)
     */
    @Test
    public void detailAdsShowAndAClickIsLogged() {
        // The ad above the title is for signed-in readers.
        User reader = new User();
        reader.id = "fb-1";
        reader.source = "facebook";
        reader.token = "tk-fb";
        UserSession.getInstance().setUser(reader);
        final DetailHeaderView header = header(openDetail(feedItem("rec", "a7"), 0).get());
        waitUntil("the three ads", () -> {
            String shown = TestHosts.visibleText(header);
            return shown.contains("fb_detail_title") && shown.contains("fb_detail_news")
                    && shown.contains("fb_detail_related");
        });

        ShadowLog.clear();
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof AdHeaderTopView) {
                ((AdHeaderTopView) header.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        boolean clickLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("Ad_Click") && item.msg.contains("sdk=fb")) {
                clickLogged = true;
            }
        }
        assertTrue("the ad click is logged", clickLogged);
        AdCacheManager.clear();
    }

    @Test
    public void pageBridgeCallsAndHeaderActionsReachTheirHandlers() throws Exception {
        final Activity activity = openDetail(feedItem("rec", "a2"), 0).get();
        QuickView page = openArticle(activity, "var data");
        connectPage(page);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("NDB.onReady('detail')"));

        // Pictures: a cached copy is asked for, and a tap opens the gallery at that picture.
        String picture = new JSONObject(pageHtml(page).split("var data = ")[1].split(" ;")[0])
                .getJSONArray("related_images").getJSONObject(0).getString("origin");
        callPage(page, 1, "loadImage", new JSONObject().put("url", picture));
        final QuickView p = page;
        waitUntil("the image path answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(p).getLastLoadedUrl();
                return url != null && url.startsWith("javascript:NDB.onFinish('1'");
            }
        });
        nextTap();
        callPage(page, 2, "showImageGallery", new JSONObject().put("pos", 1));
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery instanceof ImageBrowserDialog);
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.indicator_tv)).getText().toString());
        gallery.dismiss();

        callPage(page, 3, "playYoutube", new JSONObject().put("id", "M7lc1UVf-VE"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("M7lc1UVf-VE"));
        callPage(page, 4, "searchKeyword", new JSONObject().put("keyword", "monsoon"));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("monsoon", search.getStringExtra("key_word"));
        int loads = requests("GET", "articles/article/a2").size();
        callPage(page, 5, "reload", new JSONObject());
        waitUntil("the reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("GET", "articles/article/a2").size() > loads;
            }
        });

        // Like, comment, share, font size and a related article from the native parts around it.
        // The like is a guarded tap like the gallery above, so it waits out the rapid-tap window.
        nextTap();
        activity.findViewById(R.id.my).performClick();
        waitUntil("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "articles/article/a2/likes").isEmpty();
            }
        });
        activity.findViewById(R.id.detail_comment_input).performClick();
        settle(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentInputDialog);
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.detail_share_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.detail_font).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FontSizeDialog);
        ShadowDialog.getLatestDialog().dismiss();

        final DetailHeaderView header = header(activity);
        waitUntil("related articles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RelativeNewsLayout related = header.getRelatedNewsView();
                return related != null && related.getChildCount() > 1;
            }
        });
        header.getRelatedNewsView().getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("related", opened.getStringExtra("news_source"));
    }

    @Test
    public void moodIsPostedAndRemoved() {
        NewsItem item = feedItem("rec", "a1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiHeaderView moods = new EmojiHeaderView(activity);
        moods.bindNewsItem(item);
        final View happy = moods.findViewById(R.id.o5);

        happy.performClick();
        waitUntil("the mood posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "attitude/happy").isEmpty() && happy.isEnabled();
            }
        });
        assertEquals("happy", item.pageTag);

        happy.performClick();
        waitUntil("the mood removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("DELETE", "attitude/happy").isEmpty() && happy.isEnabled();
            }
        });
    }

    @Test
    public void imageBrowserFromTheArticleAndFromAListCardPagesAndSaves() throws Exception {
        // From the article: the page asks for the gallery.
        Activity activity = openDetail(feedItem("rec", "a2"), 0).get();
        QuickView page = openArticle(activity, "var data");
        connectPage(page);
        nextTap();
        callPage(page, 1, "showImageGallery", new JSONObject().put("pos", 0));
        final ImageBrowserDialog browser = (ImageBrowserDialog) ShadowDialog.getLatestDialog();
        final TextView indicator = (TextView) browser.findViewById(R.id.indicator_tv);
        assertEquals("1/3", indicator.getText().toString());
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) browser.findViewById(R.id.image_viewpager);
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        final ImageAdapter adapter = (ImageAdapter) pager.getAdapter();
        waitUntil("the picture loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isLoaded(2);
            }
        });
        browser.findViewById(R.id.save_tv).performClick();
        waitUntil("the saved toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DetailTestSupport.lastToast() != null
                        && DetailTestSupport.lastToast().startsWith("Saved to ");
            }
        });
        browser.dismiss();

        // From a list card: a picture joke's picture opens the browser over its pictures.
        NewsItem joke = feedItem("rec", "a9");
        joke.setTemplate("joke");
        FrameLayout parent = new FrameLayout(activity);
        NewsItemHolder holder = new NewsItemAdapter().createNewsHolder(parent, joke.getType());
        holder.bind(0, joke);
        holder.bindClick(joke, null);
        View picture = holder.itemView.findViewById(R.id.pj);
        picture.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof ImageBrowserDialog);
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.indicator_tv)).getText().toString());
    }

    @Test
    public void galleryPagesShowsRelatedGalleriesAndFavouritesCommentsShares() {
        NewsItem gallery = feedItem("rec", "a3");
        NewsItemResolver.postNewsItem(gallery);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryBrowserActivity.class);
        intent.putExtra("news_position", 1);
        intent.putExtra("news_source", "main");
        final Activity activity = DetailTestSupport.start(intent).get();
        final android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) activity.findViewById(R.id.image_viewpager);
        waitUntil("the related galleries page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 6;
            }
        });
        assertFalse(requests("GET", "galary/a3/similar_articles").isEmpty());

        activity.findViewById(R.id.dv).performClick();
        waitUntil("the favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "users/mine/favorites").isEmpty();
            }
        });
        activity.findViewById(R.id.dq).performClick();
        assertEquals(CommentsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.dw).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void videoWebVideoAndGifArticlesOpenTheirScreens() {
        // With the YouTube app: the native player plays the article's video.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        NewsItem video = feedItem("rec", "a5");
        final Activity player = openDetail(video, 0).get();
        assertTrue(player instanceof VideoDetailActivity);
        assertTrue(player.getFragmentManager().findFragmentById(R.id.h7) instanceof VideoFragment);
        final DetailHeaderView videoHeader = header(player);
        waitUntil("the video playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object p = field(videoHeader, "youtubePlayer");
                return p != null && ((com.google.android.youtube.player.c_2) p).c();
            }
        });

        // Without it: the web player page is rendered from the same article.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.youtube");
        Activity web = openDetail(feedItem("rec", "a5"), 0).get();
        assertTrue(web instanceof WebVideoDetailActivity);
        final NewsWebView webPage = (NewsWebView) ((ViewGroup) web.findViewById(R.id.he)).getChildAt(0);
        waitUntil("the web player page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageHtml(webPage).contains("M7lc1UVf-VE");
            }
        });

        // A GIF (topic) article gets the GIF header.
        Activity gif = openDetail(feedItem("rec", "a4"), 0).get();
        assertTrue(gif instanceof GifDetailActivity);
        assertTrue(header(gif) instanceof GifDetailHeaderView);
        assertTrue(header(gif).getTitleView() != null);
    }

    /**
     * A like the server refuses with an ordinary error is undone on the article screen: the like
     * button is no longer selected and the like count shows what it showed before the tap.
     */
    @Test
    public void aLikeTheServerRefusesLeavesTheArticlesLikeCountAsItWas() {
        final Activity activity = openDetail(feedItem("rec", "a1"), 0).get();
        openArticle(activity, "The monsoon reached");
        final View like = activity.findViewById(R.id.my);
        TextView count = (TextView) activity.findViewById(R.id.mz);
        assertEquals("14", count.getText().toString());

        DetailTestSupport.server.failNext("articles/article/a1/likes", 500, 500, "Server busy", 1);
        nextTap();
        like.performClick();
        assertTrue(like.isSelected());
        waitUntil("the refused like undone", () ->
                !requests("POST", "articles/article/a1/likes").isEmpty() && !like.isSelected());
        assertEquals("14", count.getText().toString());
    }

    @Test
    public void backFromDetailReturnsLikeAndCommentCountsToTheList() {
        NewsItem item = feedItem("rec", "a1");
        final int likes = item.index;
        ActivityController<? extends Activity> controller = openDetail(item, 4);
        final Activity activity = controller.get();
        openArticle(activity, "The monsoon reached");
        nextTap();
        activity.findViewById(R.id.my).performClick();
        waitUntil("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "articles/article/a1/likes").isEmpty();
            }
        });
        final int comments = item.rank;
        activity.findViewById(R.id.detail_comment_input).performClick();
        settle(200);
        CommentInputDialog input = (CommentInputDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.e4)).setText("Good to know");
        input.findViewById(R.id.e8).performClick();
        final NewsItem shown = (NewsItem) field(activity, "newsItem");
        waitUntil("the comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests("POST", "articles/article/a1/comments").isEmpty() && shown.rank == comments + 1;
            }
        });
        input.dismiss();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(4, result.getIntExtra("list_pos", -1));
        NewsItem back = NewsItemResolver.getNewsItem(result);
        assertEquals("a1", back.id);
        assertTrue(back.hot);
        assertEquals(likes + 1, back.index);
        assertEquals(comments + 1, back.rank);
    }
}
