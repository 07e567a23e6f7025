/*
 * Stand-in for Firebase Remote Config (not served). Answers the defaults the app sets from its XML
 * resource (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>, read with the Resources'
 * XmlPullParser), overridden by activated fetched values. There is no config server here: a fetch
 * takes the values put with setRemoteValue (a test may set them) and succeeds; it reuses the last
 * fetch while that is younger than the cache expiration given.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> remote = new HashMap<String, String>();
    private Map<String, String> fetched;
    /**
     * Kept in memory only, unlike Firebase, which keeps activated values across app restarts.
     */
    private final Map<String, String> active = new HashMap<String, String>();
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings =
            new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public synchronized void setDefaults(int resourceId) {
        Context context = StandInApp.context();
        if (context == null) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key.trim(), value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** Stand-in only: a value the config "server" holds, taken by the next fetch. */
    public synchronized void setRemoteValue(String key, String value) {
        remote.put(key, value);
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= cacheExpirationSeconds * 1000L) {
            fetched = new HashMap<String, String>(remote);
            lastFetchMillis = now;
        }
        return new Task<Void>(true);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        // Firebase also reads t and y as true; here they are false.
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
