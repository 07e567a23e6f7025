/*
 * Stores the user's feedback contact and its type in the "feedback-config" preferences file.
 * Writes use commit, so they reach disk before returning, and reads give "" when nothing was
 * saved. getInstance returns null until init has created the instance.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

public class FeedbackConfig {

    private static FeedbackConfig instance;
    private Context context;

    private FeedbackConfig() {
    }

    public static FeedbackConfig getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance and stores its context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new FeedbackConfig();
            instance.context = context;
        }
    }

    public void setContactType(String contactName) {
        getPreferences().edit().putString("contact-type", contactName).commit();
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("feedback-config", Context.MODE_PRIVATE);
    }

    public void setContact(String contact) {
        getPreferences().edit().putString("contact", contact).commit();
    }

    public String getContactType() {
        return getPreferences().getString("contact-type", "");
    }

    public String getContact() {
        return getPreferences().getString("contact", "");
    }
}
