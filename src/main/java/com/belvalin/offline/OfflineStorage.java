/*
 * Persists offline-reading state in SharedPreferences and schedules the offline alarm.
 * Read-article entries live in a preferences file whose name is also their key. Chosen and
 * downloaded channel keys share the "offline_channel" file under separate keys. reset clears
 * cached content through NewsPresenter2, cancels the alarm and turns NetworkManager's offline flag
 * off, which also persists the flag.
 */
package com.belvalin.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.network2.NetworkManager;
import com.belvalin.receiver.OfflineAlarmReceiver;
import com.belvalin.utils.PreferencesHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineStorage {


    public static OfflineStorage getInstance() {
        return instance;
    }

    /**
     * Eager singleton; its cache is created along with it.
     */
    private static final OfflineStorage instance = new OfflineStorage();
    private NewsPresenter2 cache = NewsPresenter2.newInstance();

    /**
     * The id names both the preferences file and the key inside it. A missing set yields a new
     * empty HashSet.
     */
    public Set getReadIds(Context context, String id) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, id);
        Set<String> ids = preferences.getStringSet(id, new HashSet<String>());
        return ids;
    }

    public void clearAll(Context context) {
        cache.clearOfflineContent();
        cancelOfflineAlarm(context);
    }

    public void saveReadItem(Context context, NewsItem newsItem, String id) {
        if (newsItem == null || TextUtils.isEmpty(newsItem.id)) {
            return;
        }

        // Example: id "42", url "u" and tag "t" are stored as "42;u;t". Items without an id are
        // ignored.
        String content = newsItem.id + ";" + newsItem.contentUrl + ";" + newsItem.tagName;
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, id);
        Set<String> ids = getReadIds(context, id);
        ids.add(content);
        // Clears the whole file before writing the set back, so the set is the only key left in
        // it.
        preferences.edit().clear().apply();
        preferences.edit().putStringSet(id, ids).apply();
    }

    public void removeReadId(Context context, String newsId, String id) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, id);
        Set<String> ids = getReadIds(context, id);
        // newsId must equal the full stored entry string to match. Removing an absent entry just
        // rewrites the same set.
        ids.remove(newsId);
        preferences.edit().clear().apply();
        preferences.edit().putStringSet(id, ids).apply();
    }

    public void saveChannels(Context context, List channelItems) {
        String key = "channels";
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "offline_channel");

        // A null preferences object means nothing is written.
        if (preferences == null) {
            return;
        }

        Set<String> channels = new HashSet<String>();

        // Only channel keys are stored, so duplicates collapse and order is lost. The new set
        // replaces the previous "channels" set entirely.
        for (ChannelItem item : (List<ChannelItem>) channelItems) {
            channels.add(item.key);
        }
        preferences.edit().putStringSet(key, channels).apply();
    }

    public void reset(Context context) {
        if (context == null) {
            return;
        }

        clearAll(context);

        // Also writes the flag to preferences through NetworkManager, which needs its init to have
        // run.
        NetworkManager.getInstance().setOffline(false);
    }

    public void saveDownloadedChannels(Context context, List channelItems) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "offline_channel");

        if (preferences == null) {
            return;
        }

        Set channels = new HashSet();

        for (Object item : channelItems) {
            ChannelItem channelItem = (ChannelItem) item;
            channels.add(channelItem.key);
        }
        // Kept apart from "channels", so saving downloaded channels does not change which channels
        // ChannelRecommender treats as offline.
        preferences.edit().putStringSet("offline_downloaded_channel", channels).apply();
    }

    public void scheduleOfflineAlarm(Context context){

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OfflineAlarmReceiver.class);
        intent.setAction("com.offline.alarm");
        // Request code 0 together with this action and receiver identifies the alarm.
        // cancelOfflineAlarm builds the same intent so that its PendingIntent matches.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // One-shot wake-up alarm 24 h (86,400,000 ms) from now; a repeat has to be scheduled
        // again.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 24 * 60 * 60 * 1000, pendingIntent);

    }

    public void cancelOfflineAlarm(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OfflineAlarmReceiver.class);
        intent.setAction("com.offline.alarm");

        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
    }

    public Set getChannels(Context context) {
        String key = "channels";
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "offline_channel");
        // Read by ChannelRecommender, where an empty set means falling back to interest
        // categories.
        return preferences == null ? new HashSet() : preferences.getStringSet(key, new HashSet());
    }

    public Set getDownloadedChannels(Context context) {
        SharedPreferences preferences = PreferencesHelper.getPreferences(context, "offline_channel");
        return preferences == null ? new HashSet() : preferences.getStringSet("offline_downloaded_channel", new HashSet());
    }


}
