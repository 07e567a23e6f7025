/*
 * Holds the signed-in user as a process-wide singleton, caching it in memory and persisting its
 * fields to a private "user" preference file. init has to run first, since getInstance returns
 * null until it does. setUser writes through to the preferences, getUser lazily rebuilds the user
 * from them and falls back to the AppConfig user when no id is stored, and clearUser wipes both
 * the cache and the file.
 */
package com.belvalin.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.config.AppConfig;
import com.belvalin.beans.User;

public final class UserSession {

    private static UserSession instance;
    private Context context;
    private User user = null;

    private UserSession(Context context) {
        this.context = context;
    }

    public static UserSession getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Later calls are ignored, so the context passed on the first call is the one kept for all
        // preference access.
        if (instance == null) instance = new UserSession(context);
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void setUser(User user) {
        this.user = user;

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("uid", user.id);
        editor.putString("username", user.name);
        editor.putString("image_url", user.portraitUrl);
        editor.putString("token", user.token);
        editor.putString("source", user.source);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUser right after sees the new values.
        editor.apply();
    }

    public User getUser() {
        if (user == null) {
            user = new User();
            SharedPreferences sp = getPreferences();
            user.id = sp.getString("uid", "");
            user.name = sp.getString("username", "");
            user.portraitUrl = sp.getString("image_url", "");
            user.token = sp.getString("token", "");
            user.source = sp.getString("source", "");
        }

        // Covers both a fresh load with no stored id and a cached user whose id is empty; the
        // AppConfig user then replaces the field and is returned on later calls too.
        if(TextUtils.isEmpty(user.id)) {
            user = AppConfig.getInstance().getUser();
        }

        return user;
    }

    public boolean isLoggedIn() {
        User user = getUser();
        // A user whose source is "device" counts as logged out even with an id, e.g. id "42" and
        // source "device" gives false.
        return ! (TextUtils.isEmpty(user.id) || TextUtils.isEmpty(user.source) || user.source.equals("device"));
    }

    public void clearUser() {
        user = null;
        // commit writes synchronously, so the file is already empty when this returns.
        getPreferences().edit().clear().commit();
    }

}
