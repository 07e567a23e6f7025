package com.belvalin.data;

import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.base.CateRefreshPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.belvalin.data.DbTestSupport.Captor;
import static com.belvalin.data.DbTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The media list cache of the sources screen and the per-category refresh times.
 */
@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
    }

    /**
     * Every medium is subscribed and titled name + " News", so a read-back copy can be checked on
     * both fields.
     */
    private static NewsMedia media(String id, String name) {
        NewsMedia media = new NewsMedia();
        media.id = id;
        media.name = name;
        media.title = name + " News";
        media.subscribed = true;
        return media;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mediaListIsCachedAndCleared() {
        MediaListPresenter presenter = new MediaListPresenter();
        presenter.saveAllMediaList(Arrays.asList(media("m1", "Daily"), media("m2", "Weekly")));

        Captor cached = new Captor();
        presenter.getAllMediaList(cached);
        // Read back in saved order, so Daily comes first.
        List<NewsMedia> medias = (List<NewsMedia>) await(cached);
        assertEquals(2, medias.size());
        assertEquals("Daily News", medias.get(0).title);
        assertTrue(medias.get(1).subscribed);

        presenter.clearMediaList();
        Captor cleared = new Captor();
        presenter.getAllMediaList(cleared);
        assertEquals(0, ((List) await(cleared)).size());
    }

    @Test
    public void refreshTimeIsKeptPerCategory() {
        CateRefreshPresenter presenter = new CateRefreshPresenter();
        Captor none = new Captor();
        presenter.loadLastRefresh("sports", none);
        // -1 is what a category that was never refreshed reads as.
        assertEquals(-1L, await(none));

        // Taken before saving, so the kept time can only be at or after it.
        long before = System.currentTimeMillis();
        presenter.saveRefresh("sports");
        // Saving twice must update the one row rather than add a second, as the count below
        // checks.
        presenter.saveRefresh("sports");

        Captor kept = new Captor();
        presenter.loadLastRefresh("sports", kept);
        assertTrue((Long) await(kept) >= before);
        Captor rows = new Captor();
        presenter.count("cate_name=?", new String[]{"sports"}, rows);
        assertEquals(1, await(rows));
    }
}
