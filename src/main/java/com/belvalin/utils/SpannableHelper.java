/*
 * Builds styled text for Android views: it puts colour and highlight spans over a character range,
 * and it parses HTML after KeyWordUtil.stripHighlight has cleaned the input. One lazily created
 * shared instance holds no state, so callers may use its methods in any order.
 */
package com.belvalin.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.belvalin.mvp.ui.search.KeyWordUtil;

public final class SpannableHelper {

    public static SpannableHelper instance ;

    private SpannableHelper() {
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized SpannableHelper getInstance() {
        if (instance == null) {
            instance = new SpannableHelper() ;
        }
        return instance ;
    }

    public SpannableString colorSpan(String text, int start, int end, int foregroundColor) {
        SpannableString span = new SpannableString(text) ;
        // setSpan throws IndexOutOfBoundsException unless 0 <= start <= end <= text.length(). For
        // example, with "hello", start 1 and end 3 colour "el".
        span.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
        return span ;
    }

    public SpannableString highlightSpan(String text, int start, int end, int foregroundColor, int highlightColor) {
        SpannableString span = colorSpan(text, start, end, foregroundColor) ;
        // The background span covers the same range as the foreground span, so both spans must
        // meet the same bounds.
        span.setSpan(new BackgroundColorSpan(highlightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) ;
        return span ;
    }

    public String preprocess(String rawText) {
        String dest = rawText ;
        try {
            // If stripping throws any exception, dest keeps the unmodified rawText and the
            // exception does not reach the caller.
            dest = KeyWordUtil.stripHighlight(rawText) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest ;
    }

    /**
     * Preprocesses the text with KeyWordUtil and parses it as HTML;
     * falls back to the plain text if that fails.
     */
    public Spanned fromHtml(String rawText) {
        Spanned dest = null ;
        try {
            String preprocessed = KeyWordUtil.stripHighlight(rawText) ;
            dest = Html.fromHtml(preprocessed);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback wraps the original rawText, not the stripped text, because the
            // stripping step may be the one that threw.
            dest = new SpannableString(rawText) ;
        }
        return dest ;
    }
}
