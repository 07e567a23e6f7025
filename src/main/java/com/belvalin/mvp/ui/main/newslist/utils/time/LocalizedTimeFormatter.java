/*
 * Produces localized relative times for UTC server time strings. Today's times show elapsed
 * minutes or hours, one to seven days back shows a day count, and anything else shows month and
 * day, with a year count in front once a year has passed. It is a lazily created singleton, and
 * localize first applies the app language to the resources so the unit words from the getters
 * match it.
 */
package com.belvalin.mvp.ui.main.newslist.utils.time;

import android.text.TextUtils;

import com.belvalin.lite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocalizedTimeFormatter extends BaseTimeFormatter {

    private static volatile LocalizedTimeFormatter instance;

    private LocalizedTimeFormatter() {
        // Server strings are read as UTC, while the day comparisons afterwards use the device's
        // default time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static LocalizedTimeFormatter getInstance() {
        if (instance == null) {
            synchronized (LocalizedTimeFormatter.class) {
                if (instance == null) {
                    instance = new LocalizedTimeFormatter();
                }
            }
        }
        return instance;
    }

    private String formatDays(int days) {
        return formatCount(days, getDayUnit());
    }

    /**
     * Counts above 1 keep the unit as given. For 0 and 1 every letter s is removed, so a unit of
     * hours becomes hour.
     */
    private String formatCount(int count, String unit) {
        if (count > 1) {
            return count + " " + unit;
        }
        return count + " " + unit.replace("s", "");
    }

    private String formatRelative(Date relativeTime) {
        Date now = now();
        int days = daysBetween(now, relativeTime);
        if (days == 0) {
            long diff = diffMillis(now, relativeTime);
            return formatElapsed(diff);
        } else if (days >= 1 && days <= 7) {
            return formatDays(days);
        } else {
            return formatAbsolute(relativeTime);
        }
    }

    private String formatAbsolute(Date time) {
        // The default locale's formatter is used only as a base, because its pattern is replaced
        // below.
        SimpleDateFormat formatter = (SimpleDateFormat) SimpleDateFormat.getInstance();
        int daysAgo = daysAgo(time);
        String yearsAgo = "";
        if (daysAgo >= 365) {
            formatter.applyPattern("MM-dd");
            // Example: 800 days back gives 800 / 365 = 2, so the text starts with 2, the year unit
            // and a space, followed by month and day.
            yearsAgo = daysAgo / 365 + getYearUnit() + " ";
        } else {
            formatter.applyPattern("MM-dd HH:mm");
        }
        return yearsAgo + formatter.format(time);
    }

    @Override
    protected String formatElapsed(long elapsed) {
        if (elapsed < 60 * 1000) {
            return getJustNowText();
        } else if (elapsed <= 60 * 60 * 1000) {
            return formatCount((int) (elapsed / (60 * 1000)), getMinuteUnit());
        } else {
            return formatCount(((int) (elapsed / (60 * 60 * 1000))), getHourUnit());
        }
    }

    @Override
    public String localize(String originTime) {
        applyLocale();
        if (!TextUtils.isEmpty(originTime)) {
            try {
                Date time = dateFormat.parse(originTime);
                return formatRelative(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empty or unparseable input is returned unchanged.
        return originTime;
    }

    @Override
    protected String getMinuteUnit() {
        return getContext().getString(R.string.e9);
    }

    @Override
    protected String getHourUnit() {
        return getContext().getString(R.string.db);
    }

    @Override
    protected String getDayUnit() {
        return getContext().getString(R.string.bu);
    }

    @Override
    protected String getYearUnit() {
        return getContext().getString(R.string.i5);
    }
}
