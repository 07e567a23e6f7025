/*
 * Sends article-list and article-open events to Flurry. Each event is logged twice with the same
 * parameters: once under its plain name and once under the name with the current language id
 * appended, so the counts can be split by language.
 */
package com.belvalin.mvp.ui.newsdetail.helper;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public final class ArticleAnalytics {

    /**
     * "tap" records the scroll flag as the text "true" or "false".
     */
    public static final void logGetArticles(String catalogueName, String type, boolean isScroll) {
        String scrollStatus = String.valueOf(isScroll);
        Map<String, String> map = new HashMap<>();
        map.put("cate", catalogueName);
        map.put("type", type);
        map.put("tap", scrollStatus);

        // The third argument marks this as a timed event.
        FlurryAgent.logEvent("getArticles", map, true);
        String lanId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        // For a language id X the second event is named "getArticles_X".
        FlurryAgent.logEvent("getArticles_" + lanId, map, true);

    }

    /**
     * 打开文章事件
     * @param newsId 记录为 cate
     * @param source 文章来源，为空时记为 main
     * @param isPartnerMedia 是否合作媒体
     */
    public static final void logReadArticle(String newsId, String source, boolean isPartnerMedia) {

        Map<String,String> map = new HashMap<>();
        map.put("cate", newsId);
        source = TextUtils.isEmpty(source) ? "main" : source;
        map.put("source", source);
        try {
            // String.valueOf on a boolean gives "true" or "false".
            map.put("is_partner_media", String.valueOf(isPartnerMedia));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlurryAgent.logEvent("readArticle", map, true);
        String lanId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        FlurryAgent.logEvent("readArticle_" + lanId, map, true);

    }
}
