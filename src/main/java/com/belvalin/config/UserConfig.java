/*
 * Stores user and install state in the "user-config" preferences file: prompt hits, the last open
 * time, the market channel, subscription, first-entry and report data, and upload deadlines. The
 * upload setters store an absolute deadline, and canUploadApp and canUploadCall compare it with
 * the current time. init must run before getInstance returns an instance, and some writes use
 * commit to finish on disk before returning.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.channel.ChannelUtils;

public class UserConfig {
    private static UserConfig instance;
    private Context context;

    private UserConfig() {

    }

    public static UserConfig getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later contexts are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new UserConfig();
            instance.context = context;
        }
    }

    public void setQuickPromptHits(int hits) {
        getPreferences().edit().putInt("s_q_p_h", hits).commit();
    }

    public void setLastOpenAppTime(long lastOpenAppTime) {
        getPreferences().edit().putLong("l_o_a_t", lastOpenAppTime).commit();
    }

    public void setMarket(String market) {
        getPreferences().edit().putString("market", market).apply();
    }

    public void setUserSubscribed(boolean userSubscribed) {
        getPreferences().edit().putBoolean("u_s_l", userSubscribed).commit();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("user-config", Context.MODE_PRIVATE);
    }

    /**
     * When no market is stored, it takes the channel from ChannelUtils using the given context and
     * persists it, so later calls read the stored value.
     */
    public String getMarket(Context context) {
        String market = getPreferences().getString("market", "");
        if (TextUtils.isEmpty(market)) {
            market = ChannelUtils.getChannel(context);
            setMarket(market);
        }
        return market;
    }

    public void setUploadAppTime(long time) {
        // Stores an absolute deadline, not a duration. For example, time 3600 gives now + 3600000
        // ms.
        getPreferences().edit().putLong("upload_app_ts", System.currentTimeMillis() + time * 1000).apply();
    }

    public void setAfReport(String af_report) {
        getPreferences().edit().putString("af_report", af_report).apply();
    }

    public long getLastOpenAppTime() {
        // Defaults to the current time when nothing is stored, so a fresh install reports "opened
        // just now".
        return getPreferences().getLong("l_o_a_t", System.currentTimeMillis());
    }

    public String getAfReport(Context context) {
        return getPreferences().getString("af_report", "");
    }

    public void setUploadCallTime(long time) {
        getPreferences().edit().putLong("upload_call_ts", System.currentTimeMillis() + time * 1000).apply();
    }

    public void markFirstEnterDone() {
        getPreferences().edit().putBoolean("f_e_a", false).commit();
    }

    public boolean isFirstEnter() {
        return getPreferences().getBoolean("f_e_a", true);
    }

    public int getQuickPromptHits() {
        return getPreferences().getInt("s_q_p_h", 0);
    }

    public boolean isUserSubscribed() {
        return getPreferences().getBoolean("u_s_l", false);
    }

    public boolean canUploadApp() {
        long uploadTime = getPreferences().getLong("upload_app_ts", 0);
        // Allowed when no deadline was ever stored (0) or once the current time has passed the
        // stored deadline.
        return uploadTime == 0 || System.currentTimeMillis() > uploadTime;
    }

    public boolean canUploadCall() {
        long uploadTime = getPreferences().getLong("upload_call_ts", 0);
        return uploadTime == 0 || System.currentTimeMillis() > uploadTime;
    }
}
