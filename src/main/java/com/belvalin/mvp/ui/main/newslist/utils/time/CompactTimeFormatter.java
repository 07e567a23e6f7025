/*
 * Produces short relative times such as 5m or 2h for server time strings, and an empty string for
 * anything not from today or more than four hours back. It is a lazily created singleton that
 * parses with the inherited formatter in the default time zone and reuses the base day arithmetic.
 */
package com.belvalin.mvp.ui.main.newslist.utils.time;

import android.text.TextUtils;

import java.util.Date;

public class CompactTimeFormatter extends BaseTimeFormatter {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile CompactTimeFormatter instance;

    private CompactTimeFormatter() {
    }

    public static CompactTimeFormatter getInstance() {
        if (instance == null) {
            synchronized (CompactTimeFormatter.class) {
                if (instance == null) {
                    instance = new CompactTimeFormatter();
                }
            }
        }
        return instance;
    }

    @Override
    protected String formatElapsed(long elapsed) {
        // Example: 5,400,000 ms is 90 minutes, which is past the minute branch. It gives 5,400,000
        // / 3,600,000 = 1, so the result is 1h.
        if (elapsed < 60 * 1000) {
            return getJustNowText();
        } else if (elapsed < 60 * 60 * 1000) {
            return (elapsed / (60 * 1000)) + getMinuteUnit();
        } else {
            return (elapsed / (60 * 60 * 1000)) + getHourUnit();
        }
    }

    @Override
    public String localize(String originTime) {
        // The result stays empty when the input is empty or cannot be parsed. Parse errors are
        // printed, not thrown.
        String result = "";
        if (!TextUtils.isEmpty(originTime)) {
            try {
                Date time = dateFormat.parse(originTime);
                Date now = now();
                int days = daysBetween(now, time);
                // only times from today and at most four hours old are shown
                if (days == 0) {
                    long diff = diffMillis(now, time);
                    if (diff <= 4 * 60 * 60 * 1000) {
                        result = formatElapsed(diff);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String getMinuteUnit() {
        return "m";
    }

    @Override
    protected String getHourUnit() {
        return "h";
    }

    @Override
    protected String getDayUnit() {
        return "d";
    }

    @Override
    protected String getYearUnit() {
        return " years ";
    }

}
