/*
 * Lazily builds one SimpleDateFormat for yyyy-MM-dd HH:mm:ss in US locale and returns that same
 * instance to every caller.
 */
package com.belvalin.utils.date;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat format = null;

    public static SimpleDateFormat getFormat() {
        if (format == null) {
            synchronized (DateFormats.class) {
                // Rechecked under the class lock so racing first calls build only one.
                if (format == null) {
                    format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
            }
        }
        return format;
    }
}
