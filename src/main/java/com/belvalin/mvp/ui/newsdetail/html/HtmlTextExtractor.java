/*
 * Turns an HTML string into a single line of plain text using regular expressions rather than a
 * parser.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTextExtractor {
    /**
     * Strip html tags from html string and return plain text.
     * @param html Html block in String.
     * @return Plain text.
     */
    public static String stripHtml(String html) {
        String text;
        if(TextUtils.isEmpty(html)) {
            text = "";
        } else {
            // Script and style blocks are removed with their contents first, so code and CSS do
            // not survive as text once tags are stripped; each removal leaves a space so
            // neighbouring words stay apart.
            Pattern p = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(html);
            text = m.replaceAll(" ");

            p = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
            m = p.matcher(text);
            text = m.replaceAll(" ");

            p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            m = p.matcher(text);
            text = m.replaceAll(" ");

            // Whitespace runs, newlines included, collapse to one space, and one leading space is
            // then dropped; for example "<p> Hi</p>" becomes "  Hi ", then " Hi ", then "Hi " with
            // the trailing space kept.
            text = text.replaceAll("\\s+", " ");
            text = text.replaceAll("(\\r\\n|\\n)", "");

            if(!TextUtils.isEmpty(text) && " ".equals(text.substring(0, 1))) {
                text = text.replaceFirst(" ", "");
            }
        }
        return text;
    }

    /**
     * Gives the same result as stripHtml, which already returns "" for null or empty input.
     */
    public static String stripHtmlOrEmpty(String html) {
        return TextUtils.isEmpty(html)? "" : stripHtml(html);
    }
}
