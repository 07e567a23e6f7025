package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvalin.account.UserSession;
import com.belvalin.beans.NewsItem;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.parse.news.NewsParser;
import com.simple.database.dao.Database;

import java.util.List;

import org.json.JSONObject;

/**
 * Cached news of every category in "news". Columns are those of qc_news (see QcNewsStore, which
 * stores the same fields in the same columns) plus load_ts, rec_time, expire_ts, cgroup, is_fav
 * and duration at positions 37 to 42; rows are read back by position.
 */
public class NewsTable extends Database {

    /**
     * Rows one category keeps after trimCache, besides offline content that is kept.
     */
    public static final int CACHE_LIMIT = 100;

    /**
     * Newest refresh first; within one refresh, the order the items were saved in.
     */
    public static final String PAGE_ORDER = "refresh_time desc, rowid asc";

    NewsLikesStore likesStore = new NewsLikesStore();

    public NewsTable() {
        this("news");
    }

    public NewsTable(String table) {
        super(table);
    }

    private boolean isLikedByUser(String nid) {
        // This runs once for every row read, so a page of N rows makes N calls to likesStore.
        String uid = UserSession.getInstance().getUser().id;
        SQLiteDatabase db = getSqliteDatabase();
        return likesStore.isLiked(db, uid, nid);
    }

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
        newsItem.order = c.getInt(19);
        newsItem.rank = c.getInt(20);
        newsItem.timestamp = c.getLong(21);
        newsItem.ad = (c.getInt(22) == 1);
        // Three states: -1 reads as null, 1 as true, anything else as false. writeNewsItem writes
        // the same encoding.
        newsItem.liked = c.getInt(23) == -1 ? null : c.getInt(23) == 1;
        newsItem.tagLine = c.getString(24);
        newsItem.summary = c.getString(25);
        newsItem.shareUrl = c.getString(26);
        newsItem.pageToken = c.getString(27);
        newsItem.muted = (c.getInt(28) == 1);
        newsItem.author = c.getString(29);
        newsItem.contentUrl = c.getString(30);
        newsItem.selected = (c.getInt(31) == 1);
        newsItem.adType = c.getString(33);
        newsItem.featured = c.getInt(35) == 1;
        newsItem.sticky = c.getInt(36) == 1;
        newsItem.lastSeen = c.getLong(37);
        newsItem.publishTime = c.getString(38);
        newsItem.expireTime = c.getLong(39);
        newsItem.deepLink = c.getString(40);
        newsItem.top = c.getInt(41) == 1;
        newsItem.category = c.getString(42);
        newsItem.tagName = c.getString(43);
        newsItem.sponsored = c.getInt(44) == 1;

        // If raw_json fails to parse, json, images and thumbnails stay unset. The item is still
        // returned with its column fields.
        String rawJson = c.getString(18);
        if (!TextUtils.isEmpty(rawJson)) {
            try {
                newsItem.json = new JSONObject(rawJson);
                newsItem.images = NewsParser.parsePushList(newsItem.json.optJSONArray("top_images"));
                newsItem.thumbnails = NewsParser.parsePushList(newsItem.json.optJSONArray("related_images"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after json is set. The type read at position 10 is overwritten here.
        newsItem.type = newsItem.getType();
        // hot comes from the likes store for the current user, not from any column.
        newsItem.hot = isLikedByUser(newsItem.id);
        return newsItem;
    }

    /**
     * Each put lines up with the position read in readNewsItem.
     */
    protected void writeNewsItem(ContentValues values, NewsItem item) {
        values.put("id", item.id);
        values.put("title", item.title);
        // Column names do not match the fields they hold (time holds source, source holds
        // imageUrl). The pairing with readNewsItem is by position, not by name.
        values.put("time", item.source);
        values.put("source", item.imageUrl);
        values.put("origin_url", item.sourceName);
        values.put("is_read", item.selected ? 1 : 0);
        values.put("category", item.channel);
        values.put("seq_id", item.coverUrl);
        values.put("fav_id", item.extra);
        // Stored from getType(), the same value readNewsItem ends up with.
        values.put("type", item.getType());
        values.put("is_offline_content", item.hasComments ? 1 : 0);
        values.put("like_count", item.index);
        values.put("video_url", item.subType);
        values.put("type_str", item.template);
        values.put("share_url", item.subtitle);
        values.put("is_hot", item.pinned ? 1 : 0);
        values.put("is_trending", item.collected ? 1 : 0);
        values.put("raw_json", item.getJsonString());
        values.put("news_group", item.order);
        values.put("comment_count", item.rank);
        values.put("g_index", item.timestamp);
        values.put("show_origin", item.ad ? 1 : 0);
        // null is stored as -1, so the unknown state survives a round trip.
        values.put("m_subscribed", item.liked == null ? -1 : item.liked ? 1 : 0);
        values.put("site_url", item.tagLine);
        values.put("refresh_time", item.summary);
        values.put("m_id", item.shareUrl);
        values.put("m_avatar", item.pageToken);
        values.put("is_offline_show", item.muted ? 1 : 0);
        values.put("category_label", item.author);
        values.put("refresh_id", item.contentUrl);
        // Written from selected, like is_read. readNewsItem takes its final selected value from
        // this column, at position 31.
        values.put("is_readed", item.selected ? 1 : 0);
        values.put("ad_type", item.adType);
        values.put("is_share", item.featured ? 1 : 0);
        values.put("is_comment", item.sticky ? 1 : 0);
        values.put("load_ts", item.lastSeen);
        values.put("rec_time", item.publishTime);
        values.put("expire_ts", item.expireTime);
        values.put("cgroup", item.deepLink);
        values.put("is_fav", item.top ? 1 : 0);
        values.put("duration", item.category);
        values.put("ext_params", item.tagName);
        values.put("is_hctr", item.sponsored ? 1 : 0);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        writeNewsItem(values, (NewsItem) item);
    }

    @Override
    protected Object readItem(Cursor c) {
        return readNewsItem(c);
    }

    /**
     * The update card (type 17) is left out: its AppInfo has no column, and the card cannot show
     * without it.
     */
    @Override
    public void save(Object item) {
        if (((NewsItem) item).getType() != 17)
            super.save(item);
    }

    /**
     * An empty limit means every row of the category.
     */
    public List loadCategory(String category, String limit) {
        return query("category=?", new String[]{category}, PAGE_ORDER, limit);
    }

    /**
     * The first page of the category, ApiEndpoints.pageSize rows.
     */
    public List loadNewsPage(String category) {
        return loadCategory(category, String.valueOf(ApiEndpoints.pageSize));
    }

    public List queryLatest() {
        // Limit "1" gives only the newest row of any category, in PAGE_ORDER.
        return query(null, null, PAGE_ORDER, "1");
    }

    public List loadOfflineLabel(String label, int count) {
        // Only offline rows with this label, at most count of them.
        return query("is_offline_content=1 and category_label=?", new String[]{label}, PAGE_ORDER, String.valueOf(count));
    }

    /**
     * Keeps the first CACHE_LIMIT rows of the category in page order. With hasOffline the
     * category's offline content is kept besides them; without, it is trimmed with the rest.
     */
    public void trimCache(String category, boolean hasOffline) {
        // The same filter is used both outside and inside the subquery, so category is bound
        // twice. With hasOffline, offline rows fall outside both and are never deleted.
        String rows = "category=?" + (hasOffline ? " and is_offline_content=0" : "");
        // Example: 130 non-offline rows and hasOffline set means the 30 oldest in page order go.
        // Rows sharing an id with a kept row stay, because the match is on id.
        delete(rows + " and id not in (select id from " + tableName + " where " + rows
                + " order by " + PAGE_ORDER + " limit ?)", new String[]{category, category, String.valueOf(CACHE_LIMIT)});
    }

    /**
     * Saves the item as read, updating its row or adding it.
     */
    public void markRead(NewsItem item) {
        // Sets the flag on the caller's item too, before it is saved.
        item.selected = true;
        saveWithKeys(item, "id=?", new String[]{item.id});
    }

    /**
     * Clears the load time, so a load-time query (PreloadNewsStore.queryByCategory) no longer
     * returns the row.
     */
    public void markStored(String id) {
        try {
            ContentValues values = new ContentValues();
            values.put("load_ts", 0);
            // The update goes straight to the database. An unknown id changes nothing, and a
            // failure is only logged, leaving load_ts set.
            writableDb.update(tableName, values, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
