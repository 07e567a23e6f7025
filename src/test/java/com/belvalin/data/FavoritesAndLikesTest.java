package com.belvalin.data;

import com.belvalin.account.UserSession;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.User;
import com.belvalin.data.dao.NewsTable;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.base.UserNewsPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static com.belvalin.data.DbTestSupport.Captor;
import static com.belvalin.data.DbTestSupport.await;
import static com.belvalin.data.DbTestSupport.news;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Favourites through NewsPresenter and likes through UserNewsPresenter, the stores the card
 * actions use.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndLikesTest {

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesAreAddedListedAndRemoved() {
        NewsPresenter favorites = new NewsPresenter();
        NewsItem first = news("f1", "rec", "2026-01-01 09:00:00");
        NewsItem second = news("f2", "sports", "2026-01-01 09:00:00");
        favorites.saveNews(first);
        favorites.saveNews(second);

        Captor listed = new Captor();
        favorites.loadFavorites(listed);
        List<NewsItem> items = (List<NewsItem>) await(listed);
        assertEquals(2, items.size());
        // Listed last saved first, so f2 comes before f1.
        assertEquals("f2", items.get(0).id);
        assertEquals("Title f1", items.get(1).title);

        Captor exists = new Captor();
        // With null as the first argument the news is still found by its id alone.
        favorites.checkExists(null, "f1", exists);
        assertEquals(Boolean.TRUE, await(exists));

        favorites.deleteById("f1");
        Captor after = new Captor();
        favorites.loadFavorites(after);
        assertEquals(1, ((List) await(after)).size());
    }

    @Test
    public void likeIsRecordedForTheUser() {
        User user = new User();
        user.id = "u1";
        // checkLiked below is asked about this user's id.
        UserSession.getInstance().setUser(user);
        NewsItem item = news("l1", "rec", "2026-01-01 09:00:00");
        // The news row has to be in the news table for the like to set its hot flag.
        new NewsTable().saveAll(Collections.singletonList(item));
        UserNewsPresenter likes = new UserNewsPresenter();

        likes.save(item);
        Captor liked = new Captor();
        likes.checkLiked("u1", "l1", liked);
        assertEquals(Boolean.TRUE, await(liked));
        // Liking also sets hot on the cached news row, and unliking clears it again.
        assertTrue(((NewsItem) new NewsTable().queryFirst("id=?", new String[]{"l1"})).hot);

        likes.delete("l1");
        Captor unliked = new Captor();
        likes.checkLiked("u1", "l1", unliked);
        assertEquals(Boolean.FALSE, await(unliked));
        assertFalse(((NewsItem) new NewsTable().queryFirst("id=?", new String[]{"l1"})).hot);
    }
}
