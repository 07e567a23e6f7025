/*
 * Shared singleton holding unit strings, date formats and a context, plus static helpers that
 * count calendar days between two dates. daysBetween zeroes the time of day on both dates in the
 * default time zone, takes the millisecond difference and divides by one day. Example: 23:59 on
 * one day and 00:01 on the day before give 1, not 0.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belvalin.app.BelvaLinApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * One static formatter with fixed English day and month names, whatever the device locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE,d MMM,hh:mm a", Locale.US);
    private static TimeFormatter instance = new TimeFormatter();
    protected String minuteUnit = "m";
    protected String hourUnit = "h";
    protected String dayUnit = "d";
    protected String yearUnit = " years ";

    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The context starts as the application instance, and setContext replaces it.
     */
    private Context context = BelvaLinApp.getInstance();

    /**
     * The constructor is package-private; other callers go through getInstance.
     */
    TimeFormatter() {}

    private static int millisToDays(long millis) {
        // The cast truncates toward zero, and whole-day inputs from millisBetweenDays divide
        // exactly.
        return (int) (millis / (1000 * 60 * 60 * 24));
    }

    public static int daysBetween(Date d1, Date d2) {
        return millisToDays(millisBetweenDays(d1, d2));
    }

    public static TimeFormatter getInstance() {
        return instance;
    }

    private static void clearTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Milliseconds are cleared along with the rest of the time of day. The result is negative
     * when d1 is before d2.
     */
    private static long millisBetweenDays(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        clearTimeOfDay(c1);
        clearTimeOfDay(c2);
        return c1.getTimeInMillis() - c2.getTimeInMillis();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
