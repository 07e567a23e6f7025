/*
 * Turns server time strings and Unix-second timestamps into display text, and offers static day
 * and hour arithmetic on Date values. Instance methods share one SimpleDateFormat that reads and
 * writes the pattern yyyy-MM-dd HH:mm:ss. Subclasses choose its time zone, supply the unit words,
 * and override formatElapsed and localize to produce relative text. Resource strings come from
 * getContext, and applyLocale switches the resource locale to the app's chosen language before
 * those strings are read.
 */
package com.belvalin.mvp.ui.main.newslist.utils.time;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.lite.R;
import com.belvalin.utils.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class BaseTimeFormatter {

    private Context context;
    /**
     * Parsing and formatting both use this one formatter. The US locale keeps digits and
     * separators fixed, and the device's default time zone applies unless a subclass changes it.
     */
    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat dateFormat;

    public BaseTimeFormatter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * The result is positive when time1 is later. Hours are truncated toward zero, so 90 minutes
     * gives 1 and minus 90 minutes gives -1.
     */
    public static int hoursBetween(long time1, long time2) {
        return millisToHours(time1 - time2);
    }

    // approximates every year as 365 days
    public static int daysAgo(Date day) {
        // The current day and year are read before the calendar is moved to the given date,
        // because the same Calendar is reused for both.
        Calendar calendar = Calendar.getInstance();

        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);

        calendar.setTime(day);

        int dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);
        int year2 = calendar.get(Calendar.YEAR);

        // Example: today as day 5 of a year and the given date as day 360 of the year before gives
        // 5 - 360 + 365 = 10.
        int diff = dayOfYear - dayOfYear2;
        if (year != year2) {
            diff += (year - year2) * 365;
        }
        return diff;
    }

    /**
     * Milliseconds are cleared too, so two times on the same day end up equal after this.
     */
    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Both dates are moved to local midnight first, so 23:59 and 00:01 on the next day count as
     * one day apart, not zero.
     */
    public static int daysBetween(Date day1, Date day2) {
        return millisToDays(diffMidnightMillis(day1, day2));
    }

    private static int millisToDays(long millis) {
        return (int) (millis / DateUtils.DAY_IN_MILLIS);
    }

    public static long diffMidnightMillis(Date day1, Date day2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(day1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(day2);

        clearTime(c1);
        clearTime(c2);

        // The result is positive when day1 falls on a later day than day2.
        return (c1.getTimeInMillis() - c2.getTimeInMillis());
    }

    private static int millisToHours(long millis) {
        return (int) (millis / DateUtils.HOUR_IN_MILLIS);
    }

    public static SpannableString formatToday() {
        Date today = new Date();
        String text = "";
        // The %tA, %tB and %tY conversions use the default locale, so weekday and month names
        // follow the device language.
        text = text + String.format("%tA", new Object[]{today}) + ", ";
        // %td is zero-padded to two digits, so the checks below see values such as 01 or 21, while
        // 11, 12 and 13 keep th.
        String day = String.format("%td", new Object[]{today});
        String daySuffix = "th";
        if (day.endsWith("1") && !"11".equals(day)) {
            daySuffix = "st";
        } else if (day.endsWith("2") && !"12".equals(day)) {
            daySuffix = "nd";
        } else if (day.endsWith("3") && !"13".equals(day)) {
            daySuffix = "rd";
        }
        text = (((text + day) + daySuffix + " ") + String.format("%tB", new Object[]{today}) + " ") + String.format("%tY", new Object[]{today});
        // the two-letter day suffix follows the two-digit day
        int index = text.indexOf(", ") + 4;
        SpannableString spannableStr = new SpannableString(text);
        spannableStr.setSpan(new SuperscriptSpan(), index, index + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new RelativeSizeSpan(0.6f), index, index + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStr;
    }

    public Date now() {
        Date date = new Date();

        dateFormat.format(date);
        return date;
    }

    protected String getJustNowText() {
        return getContext().getString(R.string.dk);
    }

    /**
     * This sets the locale on the shared resource configuration, so later getString calls on those
     * resources use the language id held by LanguageManager. Nothing changes when resources are
     * null.
     */
    protected void applyLocale() {
        String code = LanguageManager.getInstance().getLanguageId(getContext());
        Resources resources = getContext().getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(code);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    protected abstract String getDayUnit();

    protected abstract String getYearUnit();

    protected abstract String getMinuteUnit();

    protected abstract String getHourUnit();

    protected long diffMillis(Date now, Date time) {
        return now.getTime() - time.getTime();
    }

    protected String formatElapsed(long elapsed) {
        return null;
    }

    /**
     * The base version returns the input unchanged; subclasses replace it with relative wording.
     */
    public String localize(String originTime) {
        return originTime;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * When setContext was never called, this falls back to the application instance and keeps it
     * for later calls.
     */
    public Context getContext() {
        if (this.context == null) {
            this.context = BelvaLinApp.getInstance();
        }
        return this.context;
    }


    /**
     * Returns 0 for an empty or unparseable string, and parse errors are printed, not thrown. A
     * time later than now gives a negative value.
     */
    public long elapsedMillis(String originDateStr) {
        long elapsed = 0;
        if (!TextUtils.isEmpty(originDateStr)) {
            try {
                Date serverDate = dateFormat.parse(originDateStr);
                elapsed = System.currentTimeMillis() - serverDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return elapsed;
    }

    /**
     * The argument is in seconds, so it is scaled to milliseconds first. The formatted string then
     * goes through localize, which subclasses override.
     */
    public String formatTimestamp(long time) {
        return localize(dateFormat.format(new Date(time * 1000)));
    }

}
