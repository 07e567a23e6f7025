/*
 * Records likes in the news_likes table as one row per user id and news id pair, and answers
 * whether a row exists for a given pair.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.account.UserSession;
import com.simple.database.dao.Database;

public class NewsLikesStore extends Database {

    /**
     * Read from the session when the store is built, then replaced on each fillValues call, so
     * constructing the store needs a session user object.
     */
    String userId = UserSession.getInstance().getUser().id;

    public NewsLikesStore() {
        super("news_likes");
    }

    protected NewsItem readNewsItem(Cursor cursor) {
        NewsItem newsItem = NewsItem.create();

        return newsItem;
    }

    /**
     * When the session user has no id, the device's unique id is stored as uid instead, so likes
     * made without an account are kept under the device.
     */
    protected void fillValues(ContentValues values, NewsItem newsItem) {
        userId = UserSession.getInstance().getUser().id;
        if (TextUtils.isEmpty(userId)) {
            userId = AppConfig.getInstance().getDeviceUniqueId();
        }
        values.put("uid", userId);
        values.put("news_id", newsItem.id);
    }

    @Override
    protected void fillValues(ContentValues paramContentValues, Object paramObject) {
        fillValues(paramContentValues, (NewsItem)paramObject);

    }

    /**
     * Binds uid and newsId as query arguments and returns true when any row matches. A failed
     * query is printed and gives false, and the cursor goes to closeQuietly on every path.
     */
    public boolean isLiked(SQLiteDatabase db, String uid, String newsId) {
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + tableName + " where uid = ? and news_id = ? ", new String[]{uid, newsId});
            return c.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(c);
        }
        return false;
    }

    @Override
    protected Object readItem(Cursor paramCursor) {
        return readNewsItem(paramCursor);
    }
}
