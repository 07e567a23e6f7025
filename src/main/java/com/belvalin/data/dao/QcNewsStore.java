/*
 * Stores feed news items in the qc_news table, writing each NewsItem field to a named column and
 * reading them back by position. Flags are stored as 0 or 1, except liked, which also keeps null
 * as -1. Each read also asks NewsLikesStore, on the shared writable database, whether the session
 * user liked the item, and sets hot from the answer. Saving drops video items, and the
 * offline-read methods set a flag on rows matched by their g_index timestamp.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsParser;
import com.belvalin.account.UserSession;
import com.simple.database.DatabaseHolder;
import com.simple.database.dao.Database;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QcNewsStore extends Database {

    /**
     * Used only for the like lookup; because its field initializer reads the session user's id,
     * creating this store needs a session user object.
     */
    NewsLikesStore likesStore = new NewsLikesStore();

    public QcNewsStore() {
        super("qc_news");
    }

    // null is stored as -1
    private static int booleanToInt(Boolean value) {
        if (value == null) {
            return -1;
        }
        return value ? 1 : 0;
    }

    /**
     * Inverse of booleanToInt: -1 gives null, 1 gives true, and any other value, including 0,
     * gives false.
     */
    private static Boolean intToBoolean(int value) {
        if (value == -1) {
            return null;
        }
        return value == 1;
    }

    /**
     * Runs one likes query per call, so reading a list of n rows costs n extra queries. The
     * session id is passed as is, with no device-id fallback.
     */
    private boolean isLikedByUser(String nid) {
        String uid = UserSession.getInstance().getUser().id;
        SQLiteDatabase db = DatabaseHolder.getInstance().getWritableDatabase();
        return likesStore.isLiked(db, uid, nid);
    }

    /**
     * Positions are fixed, so the cursor must return all columns in the order these indexes
     * assume; positions 2, 32, 34 and 37 to 42 are not read.
     */
    protected NewsItem readNewsItem(Cursor c) {
        NewsItem newsItem = NewsItem.create();
        newsItem.id = c.getString(0);
        newsItem.title = c.getString(1);
        newsItem.source = c.getString(3);
        newsItem.imageUrl = c.getString(4);
        newsItem.sourceName = c.getString(5);
        newsItem.selected = (c.getInt(6) == 1);
        newsItem.channel = c.getString(7);
        newsItem.coverUrl = c.getString(8);
        newsItem.extra = c.getString(9);
        newsItem.type = c.getInt(10);
        newsItem.hasComments = (c.getInt(11) == 1);
        newsItem.index = c.getInt(12);
        newsItem.subType = c.getString(13);
        newsItem.template = c.getString(14);
        newsItem.subtitle = c.getString(15);
        newsItem.pinned = (c.getInt(16) == 1);
        newsItem.collected = (c.getInt(17) == 1);
        try {
            // A parse failure is printed and reading continues with the remaining columns.
            newsItem.json = new JSONObject(c.getString(18));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newsItem.order = c.getInt(19);
        newsItem.rank = c.getInt(20);
        newsItem.timestamp = c.getInt(21);
        newsItem.ad = (c.getInt(22) == 1);
        newsItem.liked = intToBoolean(c.getInt(23));
        newsItem.tagLine = c.getString(24);
        newsItem.summary = c.getString(25);
        newsItem.shareUrl = c.getString(26);
        newsItem.pageToken = c.getString(27);
        newsItem.muted = (c.getInt(28) == 1);
        newsItem.author = c.getString(29);
        newsItem.contentUrl = c.getString(30);
        // Overwrites the value read at position 6. fillValues writes the same flag to both is_read
        // and is_readed, so the two agree for rows written here.
        newsItem.selected = (c.getInt(31) == 1);

        newsItem.adType = c.getString(33);
        newsItem.featured = c.getInt(35) == 1;
        newsItem.sticky = c.getInt(36) == 1;
        newsItem.tagName = c.getString(43);

        newsItem.sponsored = c.getInt(44) == 1;

        // Image lists come from the stored JSON, not from columns: top_images fills images and
        // related_images fills thumbnails. Any failure here, including a missing json, is printed
        // and leaves both lists unchanged.
        try {
            newsItem.images = NewsParser.parsePushList(newsItem.json.optJSONArray("top_images"));
            newsItem.thumbnails = NewsParser.parsePushList(newsItem.json.optJSONArray("related_images"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the raw value read at position 10 with getType(), which is also the value
        // fillValues stores.
        newsItem.type = newsItem.getType();
        // hot comes from the likes table for the current session user, not from a column of this
        // table.
        newsItem.hot = isLikedByUser(newsItem.id);
        return newsItem;
    }

    /**
     * Puts every column by name. liked goes through booleanToInt so that null survives as -1,
     * while the other flags become 0 or 1.
     */
    protected void fillValues(ContentValues values, NewsItem item) {
        values.put("id", item.id);
        values.put("title", item.title);
        values.put("time", item.source);
        values.put("source", item.imageUrl);
        values.put("origin_url", item.sourceName);
        values.put("is_read", item.selected ? 1 : 0);
        values.put("category", item.channel);
        values.put("seq_id", item.coverUrl);
        values.put("fav_id", item.extra);
        values.put("type", item.getType());
        values.put("is_offline_content", item.hasComments ? 1 : 0);
        values.put("like_count", item.index);
        values.put("video_url", item.subType);
        values.put("type_str", item.template);
        values.put("share_url", item.subtitle);
        values.put("is_hot", item.pinned ? 1 : 0);
        values.put("is_trending", Integer.valueOf(item.collected ? 1 : 0));
        values.put("raw_json", item.getJsonString());

        values.put("news_group", item.order);
        values.put("comment_count", item.rank);
        // g_index is the key that markOfflineRead and markAllOfflineRead match on, compared as the
        // decimal string of timestamp.
        values.put("g_index", Long.valueOf(item.timestamp));
        values.put("show_origin", item.ad ? 1 : 0);
        values.put("m_subscribed", booleanToInt(item.liked));
        values.put("site_url", item.tagLine);
        values.put("refresh_time", item.summary);
        values.put("m_id", item.shareUrl);
        values.put("m_avatar", item.pageToken);
        values.put("is_offline_show", item.muted ? 1 : 0);
        values.put("category_label", item.author);
        values.put("refresh_id", item.contentUrl);
        values.put("is_readed", item.selected ? 1 : 0);


        values.put("ad_type", item.adType);
        values.put("is_share", item.featured ? 1 : 0);
        values.put("is_comment", item.sticky ? 1 : 0);
        values.put("ext_params", item.tagName);


        values.put("is_hctr", item.sponsored ? 1 : 0);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (NewsItem) item);
    }

    /**
     * Items that NewsItem.isVideoType accepts are dropped without notice; every other item goes to
     * the base save.
     */
    public void saveIfNew(NewsItem item) {
        if (!NewsItem.isVideoType(item))
            super.save(item);
    }

    /**
     * Sends every save through saveIfNew so the video filter applies to all callers. An item that
     * is not a NewsItem fails the cast.
     */
    @Override
    public void save(Object item) {
        saveIfNew((NewsItem) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readNewsItem(c);
    }

    /**
     * Sets is_qc_offline_read to 1 on every row whose g_index equals this item's timestamp, so all
     * items sharing a timestamp are marked. Errors are printed and swallowed.
     */
    public void markOfflineRead(NewsItem newsItem) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_qc_offline_read",1);
            writableDb.update("qc_news", values, "g_index=?", new String[]{""+newsItem.timestamp});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag to 1 for every listed item; an exception stops the remaining
     * updates.
     */
    public void markAllOfflineRead(List newsList) {
        try {
            // Each item is a separate update with no enclosing transaction, so rows updated before
            // a failure stay marked.
            for (int i = 0; i < newsList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("is_qc_offline_read",1);
                NewsItem newsItem = (NewsItem) newsList.get(i);
                writableDb.update("qc_news", values, "g_index=?", new String[]{""+newsItem.timestamp});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
