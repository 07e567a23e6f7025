package com.belvalin.data;

import com.belvalin.beans.comment.Comment;
import com.belvalin.data.dao.CommentDraftTable;
import com.belvalin.data.dao.FavDraftTable;
import com.simple.database.task.DatabaseProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belvalin.data.DbTestSupport.Captor;
import static com.belvalin.data.DbTestSupport.await;
import static org.junit.Assert.assertEquals;

/**
 * Comments and favourite actions kept while offline and read back for resending, through the
 * proxies CommentNetPresenter and OfflineFavoritePresenter hold.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    @Before
    public void setUp() {
        DbTestSupport.clearDatabase();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentDraftIsKeptAndReadBackForResending() {
        DatabaseProxy drafts = DatabaseProxy.create(CommentDraftTable.class);
        Comment draft = new Comment();
        draft.newsId = "n1";
        draft.template = "article";
        // Values with a dash, an equals sign and a leading minus, so a round trip that splits or
        // parses them would show up in the checks.
        draft.contentUrl = "r-9";
        draft.tagName = "t=1";
        draft.draftContent = "Nice one";
        draft.id = "c7";
        draft.content = "First!";
        draft.user.id = "-u3";
        drafts.save(draft);

        Captor saved = new Captor();
        drafts.getAll(saved);
        List<Comment> comments = (List<Comment>) await(saved);
        assertEquals(1, comments.size());
        Comment back = comments.get(0);
        assertEquals("n1", back.newsId);
        assertEquals("article", back.template);
        assertEquals("r-9", back.contentUrl);
        assertEquals("t=1", back.tagName);
        assertEquals("Nice one", back.draftContent);
        assertEquals("c7", back.id);
        assertEquals("First!", back.content);
        assertEquals("-u3", back.user.id);

        ((CommentDraftTable) drafts.getDatabase()).deleteComment(back);
        Captor sent = new Captor();
        drafts.getAll(sent);
        assertEquals(0, ((List) await(sent)).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteDraftIsKeptAndReadBackForResending() throws Exception {
        DatabaseProxy drafts = DatabaseProxy.create(FavDraftTable.class);
        JSONObject record = new JSONObject();
        record.put("article_id", "n2");
        record.put("article_type", "article");
        // The action value is checked after the round trip, so a favourite and an unfavourite stay
        // apart in the drafts.
        record.put("action", "unfav");
        record.put("fresh_id", "r-1");
        drafts.save(record);

        Captor saved = new Captor();
        drafts.getAll(saved);
        List<JSONObject> records = (List<JSONObject>) await(saved);
        assertEquals(1, records.size());
        assertEquals("unfav", records.get(0).optString("action"));
        assertEquals("r-1", records.get(0).optString("fresh_id"));

        // Deleted by news_id though saved as article_id: the row is gone afterwards, so the table
        // keeps article_id under news_id.
        drafts.delete("news_id=?", new String[]{"n2"});
        Captor sent = new Captor();
        drafts.getAll(sent);
        assertEquals(0, ((List) await(sent)).size());
    }
}
