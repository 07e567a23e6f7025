package com.simple.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.belvalin.app.BelvaLinApp;

/**
 * Opens the app's database and creates every table the stores read and write. Stores read rows by
 * column position, so each column list below is in the order of its store's readItem.
 */
public class DatabaseHolder extends SQLiteOpenHelper {

    private static final String DB_NAME = "belvalin.db";
    /**
     * onUpgrade only reruns CREATE TABLE IF NOT EXISTS. Raising the version adds missing tables
     * but never changes the columns of existing ones.
     */
    private static final int DB_VERSION = 1;

    private static DatabaseHolder instance;

    /**
     * Layout of every news table (NewsTable, PreloadNewsStore, FavoritesTable, QcNewsStore): the
     * qc_news columns, then six NewsTable columns, then ext_params and is_hctr at positions 43
     * and 44.
     */
    private static final String NEWS_COLUMNS = "(id TEXT unique ,title TEXT not null,content TEXT ,time TEXT not null ,source TEXT ,origin_url TEXT ,is_read INTEGER default 0 ,category TEXT NOT NULL,seq_id TEXT NOT NULL,fav_id TEXT ,type INTEGER ,is_offline_content INTEGER default 0 ,like_count INTEGER ,video_url TEXT,type_str TEXT,share_url TEXT,is_hot INTEGER default 0,is_trending INTEGER default 0,raw_json TEXT,news_group INTEGER default 0,comment_count INTEGER default 0,g_index INTEGER default 0,show_origin INTEGER default 0,m_subscribed INTEGER default 0,site_url TEXT,refresh_time TEXT,m_id TEXT,m_avatar TEXT,is_offline_show INTEGER default 0,category_label TEXT,refresh_id TEXT,is_readed INTEGER default 0,is_qc_offline_read INTEGER default 0,ad_type TEXT,offline_label TEXT,is_share INTEGER default 0,is_comment INTEGER default 0"
            + ",load_ts INTEGER default 0,rec_time TEXT,expire_ts INTEGER default 0,cgroup TEXT,is_fav INTEGER default 0,duration TEXT"
            + ",ext_params TEXT,is_hctr INTEGER default 0)";

    /**
     * clearAll empties only the tables listed here, so every table added to SCHEMA must be added
     * here too.
     */
    private static final String[] TABLES = {
            "news", "preload_news", "favorites", "qc_news",
            "news_in_24", "news_likes", "readed_news", "readed_push_news", "users", "logs", "render_key",
            "channels", "medias", "gif_cache", "cate_refresh", "comment_drafts", "fav_drafts"
    };

    /**
     * Stores read news rows by position, so a column inserted mid-list moves ext_params and
     * is_hctr off 43 and 44. New columns go at the end.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS news " + NEWS_COLUMNS,
            "CREATE TABLE IF NOT EXISTS preload_news " + NEWS_COLUMNS,
            "CREATE TABLE IF NOT EXISTS favorites " + NEWS_COLUMNS,
            "CREATE TABLE IF NOT EXISTS qc_news " + NEWS_COLUMNS,
            "CREATE TABLE IF NOT EXISTS news_in_24 (id TEXT unique, is_read INTEGER default 0, raw_json TEXT, load_on_screen INTEGER default 0)",
            "CREATE TABLE IF NOT EXISTS news_likes (uid TEXT, news_id TEXT, unique (uid, news_id))",
            "CREATE TABLE IF NOT EXISTS readed_news (nid TEXT, type INTEGER, ntype TEXT, refresh_id TEXT, source TEXT, click_action TEXT, load_ts INTEGER, cate TEXT, ext_params TEXT)",
            "CREATE TABLE IF NOT EXISTS readed_push_news (news_id TEXT, push_id TEXT, push_type TEXT, push_action TEXT)",
            "CREATE TABLE IF NOT EXISTS users (id TEXT unique, name TEXT, portrait_url TEXT, gender INTEGER)",
            "CREATE TABLE IF NOT EXISTS logs (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, log_json TEXT, type TEXT, serial_num TEXT, host_type INTEGER)",
            "CREATE TABLE IF NOT EXISTS render_key (nid TEXT, render_type TEXT, category TEXT, unique (nid, render_type, category))",
            "CREATE TABLE IF NOT EXISTS channels (id TEXT unique, name TEXT, c_key TEXT, c_order INTEGER, selected INTEGER default 0)",
            "CREATE TABLE IF NOT EXISTS medias (id TEXT unique, name TEXT, title TEXT, icon_url TEXT, link TEXT, description TEXT, subscribed INTEGER default 0, hidden INTEGER default 0, media_type INTEGER, time TEXT, article_title TEXT, sort_order INTEGER)",
            "CREATE TABLE IF NOT EXISTS gif_cache (path TEXT unique, cache_ts INTEGER)",
            "CREATE TABLE IF NOT EXISTS cate_refresh (cate_name TEXT, lang TEXT, refresh_time INTEGER, unique (lang, cate_name))",
            "CREATE TABLE IF NOT EXISTS comment_drafts (news_id TEXT, template TEXT, content_url TEXT, tag_name TEXT, content TEXT, reply_id TEXT, reply_content TEXT, reply_uid TEXT, reply_name TEXT)",
            "CREATE TABLE IF NOT EXISTS fav_drafts (news_id TEXT, action TEXT, raw_json TEXT)"
    };

    private DatabaseHolder(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Opens the database of the running application on first use.
     */
    public static synchronized DatabaseHolder getInstance() {
        if (instance == null) {
            // The context given here is kept by the helper for every later open, so
            // BelvaLinApp.getInstance() must not be null on the first call.
            instance = new DatabaseHolder(BelvaLinApp.getInstance());
        }
        return instance;
    }

    /**
     * Reports whether getInstance has run, without creating the helper.
     */
    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running them on an existing database only adds
        // missing tables.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * beginTransactionNonExclusive exists from API 11.
     */
    public boolean supportsNonExclusiveTransaction() {
        // Callers pick beginTransactionNonExclusive or beginTransaction by this.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Empties every table, as on a language switch; the tables stay.
     */
    public void clearAll() {
        // Each delete runs on its own, not in one transaction, so a failure midway leaves earlier
        // tables emptied. The AUTOINCREMENT counter of logs survives, so new ids keep rising.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }
}
