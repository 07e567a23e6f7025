package com.belvalin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvalin.ad.cache.AdCacheManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderTopView;
import com.belvalin.mvp.ui.newsdetail.widgets.AdHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.RelativeNewsLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: an article that allows ads shows the ad above its title, the ad inside it and one among
 * its related news, each from its own placement; a click on an ad is logged. (The splash ad is
 * covered by the start tests: LaterRunTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DetailAdsTest {

    @After
    public void tearDown() {
        AdCacheManager.clear();
    }

    @Test
    public void detailAdsShowAndAClickIsLogged() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsItem article = NewsItem.create();
        article.id = "a-1";
        article.channel = "world";
        article.json = new JSONObject().put("load_ad", true);

        AdHeaderTopView top = new AdHeaderTopView(activity);
        AdHeaderView inArticle = new AdHeaderView(activity);
        RelativeNewsLayout related = new RelativeNewsLayout(activity);
        activity.setContentView(top);
        top.bindNewsItem(article);
        inArticle.bindNewsItem(article);
        // The related list asks for an ad when it has more than three items and the first is
        // blocked; the ad goes in as its fourth item.
        List<NewsItem> relatedNews = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            NewsItem item = NewsItem.create();
            item.id = "r-" + i;
            item.title = "Related " + i;
            item.blocked = i == 0;
            relatedNews.add(item);
        }
        related.load(relatedNews, article);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, top.getChildCount());
        assertEquals(1, inArticle.getChildCount());
        View topAd = top.getChildAt(0);
        View inArticleAd = inArticle.getChildAt(0);
        assertEquals("fb_detail_title", ((TextView) topAd.findViewById(R.id.jk)).getText().toString());
        assertEquals("fb_detail_news", ((TextView) inArticleAd.findViewById(R.id.jk)).getText().toString());
        assertEquals(View.VISIBLE, topAd.findViewById(R.id.mo).getVisibility());
        assertTrue(relatedNews.get(3).adInfo != null);
        assertEquals("fb_detail_related", relatedNews.get(3).adInfo.placement);

        ShadowLog.clear();
        topAd.performClick();
        boolean clickLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("Ad_Click") && item.msg.contains("sdk=fb")) {
                clickLogged = true;
            }
        }
        assertTrue("the ad click is logged", clickLogged);
    }
}
