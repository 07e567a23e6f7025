/*
 * Persists users in the users table with id, name, portrait url and gender. A user counts as a
 * null entity when the base check says so or its id is empty.
 */
package com.belvalin.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.User;
import com.simple.database.dao.Database;

public class UserStore extends Database {

    public UserStore() {
        super("users");
    }

    /**
     * Columns are read by position, so the cursor must list id, name, portrait url and gender in
     * that order.
     */
    protected User readUser(Cursor c) {
        User user = new User();
        user.id = c.getString(0);
        user.name = c.getString(1);
        user.portraitUrl = c.getString(2);
        user.gender = c.getInt(3);
        return user;
    }
    protected void fillValues(ContentValues values, User item) {
        values.put("id", item.id);
        values.put("name", item.name);
        values.put("portrait_url", item.portraitUrl);
        values.put("gender", item.gender);
    }

    @Override
    protected void fillValues(ContentValues values, Object item) {
        fillValues(values, (User)item);
    }

    /**
     * Returns true, meaning the user is not usable, when the base check flags it or its id is null
     * or empty.
     */
    protected boolean isValid(User item) {
        return super.isNullEntity(item) || TextUtils.isEmpty(item.id);
    }

    @Override
    protected Object readItem(Cursor arg1) {
        return readUser(arg1);
    }

    /**
     * Casting a null argument succeeds in Java, so null reaches isValid and the base check decides
     * first.
     */
    @Override
    protected boolean isNullEntity(Object arg1) {
        return isValid((User)arg1);
    }
}
