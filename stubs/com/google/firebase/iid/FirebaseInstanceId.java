/*
 * Stand-in for Firebase Instance ID (not served): the token is a string generated once on this
 * install and kept in the app's SharedPreferences, so it stays the same across calls and runs.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.StandInApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        // Never null here; Firebase returns null until the token is available.
        if (token != null) {
            return token;
        }
        Context context = StandInApp.context();
        SharedPreferences prefs = context != null
                ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
        if (prefs != null) {
            token = prefs.getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }
}
