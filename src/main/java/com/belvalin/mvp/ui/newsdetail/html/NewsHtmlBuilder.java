/*
 * Assembles the full HTML page that renders a news item in a web view: a head that links a
 * stylesheet, and a body with empty header and article elements followed by scripts. An inline
 * script defines OS, a CONFIG object of device and network settings, a hasData flag, and the
 * item's raw JSON as data, and then a bridge script and a main script are loaded. For the
 * stylesheet and the main script, a copy cached from the dynamically configured URL is used when
 * present, otherwise the bundled asset.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FontSizeHelper;
import com.belvalin.utils.LanguageManager;
import com.dalriro.cache.VideoCacheManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewsHtmlBuilder {
    public static String buildHtml(NewsItem newsBean) {
        // The initial capacity is only a sizing hint, either the content length or 100 when
        // content is empty; the buffer grows as needed.
        int contentLength = TextUtils.isEmpty(newsBean.getContent())? 100 : newsBean.getContent().length();
        StringBuilder builder = new StringBuilder(contentLength);
        builder.append("<!DOCTYPE html>").append("\n");
        builder.append("<html>").append("\n");
        builder.append(buildHead());
        builder.append(buildBody(newsBean));
        builder.append("</html>").append("\n");
        return builder.toString();
    }

    private static StringBuilder buildHead() {
        StringBuilder builder = new StringBuilder();
        builder.append("<head>").append("\n");
        builder.append("<title>").append("</title>").append("\n");
        builder.append("<meta http-\"X-UA-Compatible\" content=\"text/html;charset=utf-8\">").append("\n");
        builder.append("<meta name=\"viewport\" content=\"width=device-width,");
        builder.append("initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">").append("\n");

        // Nothing is downloaded here: the cached stylesheet is linked only if
        // HtmlResourceDownloadTask already saved it under its hash-derived name, and an empty URL
        // or a missing file falls back to the bundled main.css.
        String cssUrl = DynamicConfig.getInstance().getCssUrl();
        if(!TextUtils.isEmpty(cssUrl)) {
            HtmlResourceDownloadTask task = new HtmlResourceDownloadTask(cssUrl, 2);
            File cssFile = task.getFile();
            if (cssFile != null && cssFile.exists()) {
                builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///" + cssFile.getAbsolutePath() + "\">").append("\n");
                builder.append("<link rel=\"icon\" href=\"data:;base64,=\">\n");
            } else {
                builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/stylesheets/main.css\">").append("\n");
                builder.append("<link rel=\"icon\" href=\"data:;base64,=\">\n");
            }
        } else {
            builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/stylesheets/main.css\">").append("\n");
            builder.append("<link rel=\"icon\" href=\"data:;base64,=\">\n");
        }

        builder.append("</head>").append("\n");
        return builder;
    }

    private static StringBuilder buildScriptBlock(NewsItem newsBean, boolean hasScript) {
        StringBuilder builder = new StringBuilder();
        builder.append("<script type=\"text/javascript\">").append("\n");
        builder.append("var OS = 'Android';").append("\n");
        appendConfig(builder, newsBean);
        // hasData and data are declared in this inline block, so they already exist when the
        // scripts appended after it load.
        builder.append("var hasData = " + (hasScript ? "true" : "false") + " ; ").append("\n");
        builder.append("var data = ");
        builder.append(getNewsJson(newsBean) + " ;");
        builder.append("</script>").append("\n");
        appendJsBridge(builder);
        return builder;
    }

    private static void appendJsBridge(StringBuilder builder) {
        String jsUrl = DynamicConfig.getInstance().getJsUrl();
        // JSBridge.js is always added, and it comes before whichever main script is chosen below.
        builder.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/JSBridge.js?v=1\">" +
                "</script>");
        // Same cache-or-asset choice as for the stylesheet, here for main.js.
        if(!TextUtils.isEmpty(jsUrl)) {
            HtmlResourceDownloadTask task = new HtmlResourceDownloadTask(jsUrl, 1);
            File jsFile = task.getFile();
            if(jsFile != null && jsFile.exists()) {
                builder.append("<script type=\"text/javascript\" src=\"file:///" + jsFile.getAbsolutePath() + "\">" +
                        "</script>");
            } else {
                builder.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/main.js\">" +
                        "</script>");
            }
        } else {
            builder.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/main.js\">" +
                    "</script>");
        }
    }

    private static void appendConfig(StringBuilder builder, NewsItem newsBean) {
        BelvaLinApp app = BelvaLinApp.getInstance();
        // Width in dp minus 32; for example, a 1080 px screen at density 3 is 360 dp, which gives
        // 328.
        int screenWidth = DeviceUtils.pxToDp(app, DeviceUtils.getScreenWidth(app)) - 32;
        JSONObject object = new JSONObject();
        // A JSONException skips the remaining puts, but CONFIG is still written with the keys
        // added before it.
        try {
            object.put("imgLoadType", ImageLoadPolicy.getImageLoadType());
            object.put("gifLoadType", ImageLoadPolicy.getGifLoadType(newsBean));
            object.put("fontSize", FontSizeHelper.getInstance().getTextSizeName(AppConfig.getInstance().getFontSize()));
            object.put("hasYTClient", DeviceUtils.isYoutubeInstalled(app));
            object.put("lang", LanguageManager.getInstance().getLanguageId(app));
            // Counts as available while offline if the item is an article that already has
            // content.
            object.put("networkAvailable",
                    DeviceUtils.isNetworkConnected(app)
                            || (newsBean.isArticle() && !TextUtils.isEmpty(newsBean.getContent())));
            object.put("screenWidth", screenWidth);
            object.put("DID", DeviceUtils.getGoogleAdId(app));
            // Video autoplay follows Wi-Fi alone, apart from the GIF autoplay setting.
            object.put("autoPlayVideo", DeviceUtils.isWifi(app));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.append("var CONFIG = " + object.toString() + " ;").append("\n");
    }

    private static StringBuilder buildBody(NewsItem newsBean) {
        StringBuilder builder = new StringBuilder();
        builder.append("<body id=\"ND-article\">").append("\n");
        builder.append("<header>").append("</header>").append("\n");
        builder.append("<article>").append("</article>").append("\n");
        // hasData is true for video-like items even without content, and for any item that has
        // content.
        builder.append(buildScriptBlock(newsBean,
                isVideoNews(newsBean) || !TextUtils.isEmpty(newsBean.getContent())));
        builder.append("</body>");
        return builder;
    }

    private static boolean isVideoNews(NewsItem newsItem) {
        // Type 6 counts as video alongside topics and videos.
        return (newsItem.type == 6) || newsItem.isTopic() || newsItem.isVideo();
    }

    private static JSONObject getNewsJson(NewsItem newsBean) {
        JSONObject jsonObject;
        // Empty raw JSON is written as an empty object, so data becomes {}.
        if(newsBean.isJsonEmpty()) {
            Log.e("", "### sampleapp: news raw json is empty");
            jsonObject = new JSONObject();
        } else {
            try {
                // For topics, a cached video keyed by subType is added as local_video; this
                // changes the item's own json, and that same object is returned.
                if(newsBean.isTopic()) {
                    File videoFile = VideoCacheManager.getInstance(BelvaLinApp.getInstance()).getCachedFile(newsBean.subType);
                    if(videoFile != null && videoFile.exists()) {
                        newsBean.json.put("local_video", "file://" + videoFile.getAbsolutePath());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject = newsBean.json;
        }
        return jsonObject;
    }
}
