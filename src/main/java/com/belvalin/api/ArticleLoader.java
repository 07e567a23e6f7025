/*
 * Loads article feeds, details and related lists from the versioned article API and gives parsed
 * results to ActionListener or EventHandler callbacks. Feed loads build a category URL and go
 * through loadFeed, which sends an uncached ArticleRequest, parses the list in an AsyncWorker via
 * deliverParsed, then logs load time and saves the refresh. Most other lookups are single
 * JsonObjectRequests queued with addRequest. Outside test mode, article details come from the
 * nested AsyncTask classes over HttpURLConnection, where BaseArticleTask builds the URL and
 * headers and subclasses parse and deliver.
 */
package com.belvalin.api;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.Label;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.listener.ActionListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.mvp.base.CateRefreshPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.html.HtmlTextExtractor;
import com.belvalin.network.ApiError;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.api.parse.ErrorParser;
import com.belvalin.api.parse.StatusParser;
import com.belvalin.parse.news.NewsListParser;
import com.belvalin.parse.news.NewsParser;
import com.belvalin.request.ArticleRequest;
import com.belvalin.network2.NetworkManager;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.ClickEvents;
import com.belvalin.utils.Logger;
import com.belvalin.utils.async.AsyncWorker;
import com.belvalin.utils.io.IoUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ArticleLoader extends BaseApi {
    /**
     * These static parsers are shared by all instances; parser is also used by the nested
     * SingleArticleTask.
     */
    private static NewsParser parser = new NewsParser();
    private static NewsListParser listParser = new NewsListParser();
    private static StatusParser networkConfig = StatusParser.getInstance();
    /**
     * loadFeed calls saveRefresh on this shared presenter with the category after every outcome
     * that reaches its wrapping listener.
     */
    private static CateRefreshPresenter readCache = new CateRefreshPresenter();
    /**
     * Volley DefaultRetryPolicy with a 20 s initial timeout, no retries and backoff multiplier
     * 1.0; set only on feed requests in loadFeed.
     */
    private static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1.0f);
    /**
     * When true, buildArticlesUrl drops the requested path and returns the local-city URL;
     * loadCategory builds its own URL and ignores this flag.
     */
    private boolean localMode = false;

    /**
     * Query string from the inherited tokenStore; BaseArticleTask.buildQuery starts with it.
     */
    protected static String commonParams() {
        return tokenStore.getQueryString();
    }

    public static String resolveHost(String cate) {
        // Exact, case-sensitive match: only "videos" and "youtubes" use apiV4Url, and every other
        // value, null included, uses apiV5Url.
        return "videos".equals(cate) || "youtubes".equals(cate)? ApiEndpoints.apiV4Url : ApiEndpoints.apiV5Url;
    }

    private String buildArticlesUrl(String path, String cate) {
        // Example: path "next" and cate "Sports" (not matching the cz resource) give apiV5Url +
        // "categories/sports/articles/next/"; cate must be non-null because encodeCategory
        // lowercases it.
        String api = resolveHost(cate) +  "categories/" + encodeCategory(cate) + "/articles/" + path + "/";
        // In local mode the category is sent as the city parameter and the path is ignored, so
        // loadPrevious also hits next/ and its URL no longer ends with "prev/".
        return localMode ? resolveHost(cate) + "categories/local/articles/next/?city=" + encodeCategory(cate) : api;
    }

    /**
     * Sets each item's channel to the category and calls refreshType in place, then returns the
     * same list; the unchecked cast needs every element to be a NewsItem.
     */
    private List setItemSource(final String cate, final List list) {
        for (NewsItem item : (List<NewsItem>) list) {
            item.channel = cate;
            item.refreshType();
        }
        return list;
    }

    private void putLastRefresh(long timestamp, Map<String, String> params) {
        // -1 is passed on as "-1"; any other timestamp becomes whole seconds since then, e.g. a
        // refresh 90,500 ms ago sends "90", since integer division drops the 500 ms.
        params.put("last_refresh", timestamp == -1 ? "-1" : String.valueOf((System.currentTimeMillis() - timestamp) / 1000));
    }

    private static void addParamsFromQuery(JsonObjectRequest request, String tags) {
        try {
            // Reads a "k1=v1&k2=v2" string into request params. A pair without "=" throws on
            // tag[1] and the catch ends the loop, so earlier pairs stay added and later ones are
            // skipped; for "k=a=b" only "a" is used as the value, and null tags add nothing.
            String[] pairs = tags.split("&");
            for (String str : pairs) {
                String[] tag = str.split("=");
                request.addParam(tag[0], tag[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFeed(final String cate, final String url, final Map<String, String> params, final boolean deferLoadMore, final ActionListener listener) {
        // An empty category or URL returns without sending a request or calling the listener.
        if (TextUtils.isEmpty(cate) || TextUtils.isEmpty(url)) {
            return;
        }
        final long beginTs = System.currentTimeMillis();
        // Starts a timed Flurry event; logLoadTime ends it once a response or error has been
        // handled.
        FlurryAgent.logEvent("rf_load_time", true);
        // Wraps the caller's listener so each outcome, parsed success or failure from
        // ApiErrorListener, is forwarded first and then timed and saved as a refresh.
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void handle(ApiError error, Object obj) {
                onList(error, (List) obj);
            }

            public void onList(ApiError error, List list) {
                if (listener != null) {
                    listener.handle(error, list);
                }

                // Only loadPrevious outside local mode builds a URL ending in "prev/", so that is
                // what marks a load-more here.
                boolean isLoadMore = url.endsWith("prev/");
                logLoadTime(cate, isLoadMore, beginTs);
                readCache.saveRefresh(cate);
            }
        };
        // Errors are routed through actionListener too, so failed loads also record timing and
        // save the refresh.
        ApiErrorListener errorListener = new ApiErrorListener(actionListener, url);
        ArticleRequest req = new ArticleRequest(url, new Response.Listener<JSONObject>() {
            public void handleJson(final JSONObject json) {
                // With a null caller listener the response is dropped unparsed, and no timing or
                // refresh save happens for it.
                if (listener != null) {
                    deliverParsed(cate, json, deferLoadMore, actionListener);
                }
            }

            public void onResponse(JSONObject object) {
                handleJson(object);
            }
        }, errorListener);
        errorListener.setRequest(req);
        // Feed requests bypass Volley's cache and use the no-retry policy above.
        req.setShouldCache(false);
        req.setRetryPolicy(retryPolicy);
        putParams(req, params);
        addRequest(req);
    }

    private void deliverParsed(final String src, final JSONObject json, final boolean deferLoadMore, final ActionListener listener) {
        // Parsing runs in the worker's doInBackground; onResult receives that list and hands it to
        // listener.
        new AsyncWorker() {
            protected List<NewsItem> parseItems() {
                // deferLoadMore is passed through as the second flag and the third is always
                // false; loadCategory and loadSimilar pass true, the other feed loads false.
                return setItemSource(src, listParser.parseNewsListWithFlags(json, deferLoadMore, false));
            }

            @Override
            protected void onResult(Object item) {
                deliver ((List<NewsItem>) item);
            }

            protected void deliver(List<NewsItem> items) {
                listener.handle(null, items);
                // For the "youtubes" source, after delivery a Label(1) event is posted when
                // MainActivity.sIsLoggedIn is false, and YouTubeVideoManager.releaseAll runs
                // whatever the login state.
                if ("youtubes".equals(src)) {
                    if (!MainActivity.sIsLoggedIn)
                        EventBus.getDefault().post(new Label(1));
                    YouTubeVideoManager.releaseAll();
                }
            }

            @Override
            protected Object doInBackground() {
                return parseItems();
            }
        }.execute();
    }

    private void logLoadTime(String cate, boolean isLoadMore, long beginTs) {
        // Milliseconds since the request was built, cast to int; a negative value skips all
        // logging, including the end of the timed Flurry event.
        int diff = (int) (System.currentTimeMillis() - beginTs);
        if (diff < 0) {
            return;
        }
        // The same duration goes to NewsPreloader as a refresh click event, to Flurry as a raw
        // event with the load-more flag, and to AnalyticsEvents as "value".
        NewsPreloader.getInstance().add(ClickEvents.refresh(cate, isLoadMore, diff));
        Map<String, String> loadTimes = new HashMap<>();
        loadTimes.put("duration", String.valueOf(diff));
        loadTimes.put("loadmore", String.valueOf(isLoadMore));
        FlurryAgent.logEvent("rf_load_time_raw", loadTimes);
        FlurryAgent.endTimedEvent("rf_load_time");
        Bundle bundle = new Bundle();
        bundle.putInt("value", diff);
        AnalyticsEvents.logEvent("rf_load_time", bundle);
    }

    /**
     * Read by BaseArticleTask.applyHeaders for the Authorization header.
     */
    protected static String getAuthToken() {
        return tokenStore.getToken();
    }

    private String encodeCategory(String cate) {
        // A category equal, once lowercased, to the cz string resource is swapped for the g7
        // resource; the result then has spaces replaced by %20 and is lowercased, e.g. "World
        // News" becomes "world%20news".
        return (cate.toLowerCase().equals(BelvaLinApp.getInstance().getString(R.string.cz))
                ? BelvaLinApp.getInstance().getString(R.string.g7) : cate).replace(" ", "%20").toLowerCase();
    }

    private void requestDetail(final NewsItem item, final EventHandler handler) {
        Log.e("", "### !!!! 通过volley执行新闻详情请求 !!!!");

        // Used only in test mode by loadDetail; it builds the same path as
        // BaseArticleTask.buildUrl, but it sends values with addParam, not buildQuery, so there is
        // no commonParams, subsrc or tagName.
        String url = ApiEndpoints.apiV2Url + "articles/" + item.template + "/" + item.id + "/";
        // Type 2 gets the plain article path; any other type asks for with_similar/.
        if (item.type != 2) {
            url += "with_similar/";
        }

        JsonObjectRequest req = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    public void handleJson(final JSONObject jsonObject) {
                        if (handler != null) {
                            handler.handle(null, parser.parseNews(jsonObject));
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        handleJson(response);
                    }
                },
                new ApiErrorListener(handler, url));

        String src = item.extras.getString("news_source");
        // Source falls back to "main" when the extras have none; refresh_id and action are sent
        // only when non-empty.
        req.addParam("source", TextUtils.isEmpty(src) ? "main" : src);
        if (!TextUtils.isEmpty(item.contentUrl)) {
            req.addParam("refresh_id", item.contentUrl);
        }
        if (!TextUtils.isEmpty(item.extras.getString("action", ""))) {
            req.addParam("action", item.extras.getString("action", ""));
        }

        String cate = item.channel;
        // Spaces in the channel become underscores, e.g. "Top Stories" becomes "Top_Stories"; an
        // empty or null channel is passed on unchanged.
        cate = TextUtils.isEmpty(cate) ? cate : cate.replace(" ", "_");
        req.addParam("cate", cate);
        addRequest(req);
    }

    public void loadSimilar(NewsItem item, final ActionListener listener) {
        String url = ApiEndpoints.apiV2Url + "articles/" + item.template + "/" + item.id + "/similar_articles/";
        addRequest(new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            public void handleJson(final JSONObject json) {
                // Parsed like a feed with an empty source and deferLoadMore true, so every item's
                // channel becomes "" and the youtubes branch never runs; listener must be non-null
                // because deliverParsed calls it without a check.
                deliverParsed("", json, true, listener);
            }

            @Override
            public void onResponse(JSONObject response) {
                handleJson(response);
            }
        }, new ApiErrorListener(listener, url)));
    }

    public void loadOfflineDetail(NewsItem item, final EventHandler handler) {
        String base = ApiEndpoints.apiV2Url + "articles/" + item.template + "/" + item.id + "/";
        // Unlike requestDetail, contentUrl and tagName go through the inherited buildUrl, and
        // mode=offline is added.
        String url = buildUrl(item.type != 2 ? base + "with_similar/" : base, item.contentUrl, item.tagName);
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    public void handleJson(final JSONObject jsonObject) {
                        if (handler != null) {
                            handler.handle(null, parser.parseNews(jsonObject));
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        handleJson(response);
                    }
                },
                new ApiErrorListener(handler, url));
        request.addParam("mode", "offline");
        addRequest(request);
    }

    public void loadArticle(String aid, final EventHandler handler) {
        String url = ApiEndpoints.apiV1Url + "articles/" + aid + "/";
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (handler != null) {
                            handler.handle(null, parser.parseNews(response));
                        }
                    }
                },
                new ApiErrorListener(handler, url));
        request.addParam("mode", "offline");
        // NetworkManager's extra params are read as a k=v&k=v string; see addParamsFromQuery for
        // how malformed pairs are handled.
        addParamsFromQuery(request, NetworkManager.getInstance().getExtraParams());
        addRequest(request);
    }

    public void loadDigest(final ActionListener listener) {
        // Parsed straight with parseNewsList on the response callback, so the channel and
        // refreshType steps of setItemSource are not applied.
        String url = ApiEndpoints.apiV1Url + "articles/digest/";
        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    public void handleJson(final JSONObject json) {
                        if (listener != null) {
                            listener.handle(null, listParser.parseNewsList(json));
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        handleJson(response);
                    }
                },
                new ApiErrorListener(listener, url));
        addRequest(request);
    }

    private static String[] splitPair(String raw) {
        // Splits on ";" when present, otherwise returns {raw, ""}; String.split drops trailing
        // empty parts, so "123;" yields only {"123"}.
        return raw.contains(";") ? raw.split(";") : new String[]{raw, ""};
    }

    public void loadPrevious(String cate, String readCounter, ActionListener listener) {
        String url = buildArticlesUrl("prev", cate);
        Map<String, String> params = new HashMap<>();
        // read_tag carries the caller's read counter; deferLoadMore is false.
        params.put("read_tag", readCounter);
        loadFeed(cate, url, params, false, listener);
    }

    public void searchWords(String key, String topicId, String from, String size, String content, final ActionListener listener) {
        // Values are appended as given, without URL encoding; from is sent as "where" and content
        // as "from", and each of the four is left out when empty or null.
        String url = ApiEndpoints.apiV1Url + "thesaurus/words/?words=" + key;
        url += TextUtils.isEmpty(topicId) ? "" : ("&oid=" + topicId);
        url += TextUtils.isEmpty(from) ? "" : ("&where=" + from);
        url += TextUtils.isEmpty(size) ? "" : ("&size=" + size);
        url += TextUtils.isEmpty(content) ? "" : ("&from=" + content);

        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    public void handleJson(final JSONObject json) {
                        if (listener != null) {
                            listener.handle(null, listParser.parseNewsList(json));
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        handleJson(response);
                    }
                },
                new ApiErrorListener(listener, url));
        // Tagged with the search key, so the request can be found or cancelled by that key.
        request.setTag(key);
        addRequest(request);
    }

    public void setLocalMode(boolean b) {
        localMode = b;
    }

    public void loadMore(long timestamp, String cate, ActionListener listener) {
        String url = buildArticlesUrl("next", cate);
        HashMap<String, String> params = new HashMap<>();
        putLastRefresh(timestamp, params);
        loadFeed(cate, url, params, false, listener);
    }

    public void loadPreload(long timestamp, String cate, ActionListener listener) {
        String url = buildArticlesUrl("next", cate);
        HashMap<String, String> params = new HashMap<>();
        // Same as loadMore except that preload=1 is also sent.
        params.put("preload", String.valueOf(1));
        putLastRefresh(timestamp, params);
        loadFeed(cate, url, params, false, listener);
    }

    public void loadCategory(final String cate, final ActionListener listener) {
        // Always uses apiV5Url and never the local URL, whatever resolveHost or localMode would
        // give; it asks for ApiEndpoints.pageSize items in offline mode and parses with
        // deferLoadMore true.
        String url = ApiEndpoints.apiV5Url + "categories/" + encodeCategory(cate) + "/articles/next/";
        Map<String, String> params = new HashMap<>();
        params.put("mode", "offline");
        params.put("count", "" + ApiEndpoints.pageSize);
        loadFeed(cate, url, params, true, listener);
    }

    public void loadDetail(NewsItem item, EventHandler handler) {
        // Test mode fetches through Volley in requestDetail; otherwise a CachedArticleTask runs on
        // AsyncTask's shared thread pool, so several detail loads can run at once.
        if (BelvaLinApp.isTestMode()) {
            requestDetail(item, handler);
        } else {
            CachedArticleTask task = new CachedArticleTask();
            task.setListener(handler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NewsItem[]{item});
        }
    }

    // 取消请求
    public void refreshTag(String chaName) {
        cancelRequest(chaName);
    }

    public void loadGallerySimilar(String gallery, final ActionListener listener) {
        // Parsed directly with parseNewsList on the response callback, not through deliverParsed.
        String url = ApiEndpoints.apiV2Url + "articles/galary/" + gallery + "/similar_articles/";
        addRequest(new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            public void handleJson(final JSONObject json) {
                if (listener != null) {
                    listener.handle(null, listParser.parseNewsList(json));
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                handleJson(response);
            }
        }, new ApiErrorListener(listener, url)));
    }

    public void loadReonline(String aid, final EventHandler handler) {

        // aid packs up to three ";"-separated parts: news id, refresh id and a k=v&k=v tag string.
        // "123" sends refresh_id "" because splitPair pads to two parts; "123;r9;k=v" sends
        // refresh_id r9 and param k=v; "123;" sends no refresh_id. splitPair is re-run on each
        // use.
        String news_id = splitPair(aid)[0];
        String ref_id = splitPair(aid).length >= 2 ? splitPair(aid)[1] : "";
        String tags = splitPair(aid).length >= 3 ? splitPair(aid)[2] : "";
        String url = ApiEndpoints.apiV1Url + "articles/" + news_id + "/";

        JsonObjectRequest request = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    public void handleJson(final JSONObject jsonObject) {
                        if (handler != null) {
                            // The answer is turned into a status with StatusParser, not parsed as
                            // news.
                            handler.handle(null, networkConfig.parseStatus(jsonObject));
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        handleJson(response);
                    }
                },
                new ApiErrorListener(handler, url));
        request.addParam("mode", "reonline");
        if (splitPair(aid).length >= 2)
            request.addParam("refresh_id", ref_id);
        if (splitPair(aid).length >= 3)
            addParamsFromQuery(request, tags);

        addRequest(request);
    }

    public void loadDetailAsync(NewsItem item, EventHandler handler) {
        // Any exception while creating or starting the task is printed, and the handler is not
        // called.
        try {
            SingleArticleTask task = new SingleArticleTask();
            task.setListener(handler);
            // Same executor as loadDetail; SingleArticleTask adds click_type=1 and does not strip
            // HTML.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NewsItem[]{item});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadTopic(String oid, final ActionListener listener) {
        // Same v1 topic path that ArticleActionService.loadTopicFeed sends a DELETE to, here
        // fetched and parsed as a news list.
        String url = ApiEndpoints.apiV1Url + "topics/" + oid + "/";
        addRequest(new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            public void handleJson(final JSONObject json) {
                if (listener != null) {
                    listener.handle(null, listParser.parseNewsList(json));
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                handleJson(response);
            }
        }, new ApiErrorListener(listener, url)));
    }

    /**
     * Fetches one article over HttpURLConnection on an AsyncTask thread: doInBackground calls
     * fetchItem, which builds the URL, sets headers, reads the body and passes the JSON to the
     * subclass's parseResult. A null item, any status other than 200, or any exception yields
     * null. Because the class is static, it reaches the outer class only through static members
     * such as commonParams and getAuthToken.
     */
    public static abstract class BaseArticleTask extends AsyncTask {
        private static ErrorParser errorParser = new ErrorParser();

        private void handleError(String content, NewsItem item) {
            ApiError error = errorParser.parseError(content);
            // parseError runs before the empty check; only a non-empty body whose parsed code is
            // 20002 posts NewsItemRequest.forItemAt(item, 11).
            if (!TextUtils.isEmpty(content) && error != null && error.code == 20002) {
                EventBus.getDefault().post(NewsItemRequest.forItemAt(item, 11));
            }
        }

        private void applyHeaders(HttpURLConnection conn) {
            conn.setRequestProperty("Content-Type", "application/json");
            String token = getAuthToken();
            // Authorization is "HIN " plus the token and is left off when the token is empty or
            // null; the 15 s timeout covers connecting only.
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", "HIN " + token);
            }
            conn.setConnectTimeout(15000);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchItem((NewsItem[]) params);
        }

        protected abstract Object parseResult(JSONObject root);

        protected Object fetchItem(NewsItem... params) {
            HttpURLConnection conn = null;
            InputStream stream = null;

            NewsItem item = params[0];
            // Only the first item is used; a null one returns null without a request.
            if (item == null) return null;

            try {
                String url = buildUrl(item);
                conn = (HttpURLConnection) new URL(url).openConnection();
                applyHeaders(conn);

                // Any status other than 200 counts as failure, other 2xx codes included; the error
                // body is logged, passed to handleError, and null is returned.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = conn.getInputStream();
                    String content = IoUtils.readString(stream);
                    return parseResult(new JSONObject(content));
                } else {
                    stream = conn.getErrorStream();
                    String err = IoUtils.readString(stream);
                    Logger.logError("", "err: " + err);
                    handleError(err, params[0]);
                }
            } catch (Exception e) {
                // Network, IO and JSON parse exceptions are printed and end as null.
                e.printStackTrace();
            } finally {
                // Runs on every path, so the connection is disconnected and the stream closed
                // whether parsing succeeded or threw.
                if (conn != null) {
                    conn.disconnect();
                }

                IoUtils.closeQuietly(stream);
            }

            return null;
        }

        public static String buildQuery(NewsItem item) {
            StringBuilder query = new StringBuilder();
            // Starts with commonParams and adds each later value behind a leading "&"; tagName is
            // appended raw as a ready query fragment.
            query.append(commonParams());
            String src = item.extras.getString("news_source");
            src = TextUtils.isEmpty(src) ? "main" : src;
            query.append("&source=").append(src);
            // Items with a read time are marked with subsrc=preload.
            if (item.hasReadTime()) {
                query.append("&subsrc=").append("preload");
            }
            if (!TextUtils.isEmpty(item.contentUrl)) {
                query.append("&refresh_id=").append(item.contentUrl);
            }
            if (!TextUtils.isEmpty(item.tagName)) {
                query.append("&").append(item.tagName);
            }
            String action = item.extras.getString("action", "");
            if (!TextUtils.isEmpty(action)) {
                query.append("&action=").append(action);
            }
            String cate = item.channel;
            cate = TextUtils.isEmpty(cate) ? cate : cate.replace(" ", "_");
            // A null channel appends the text "null", since StringBuilder.append of a null String
            // writes "null".
            query.append("&cate=").append(cate);
            return query.toString();
        }

        protected String buildUrl(NewsItem item) {
            // Example: template "t", id 42 and type 1 give apiV2Url +
            // "articles/t/42/with_similar/?" followed by buildQuery; the URL always carries a "?",
            // so subclasses can append "&..." after it.
            String url = ApiEndpoints.apiV2Url + "articles/" + item.template + "/" + item.id + "/";
            // detail type 2 is requested without similar articles
            if (item.type != 2) {
                url += "with_similar/";
            }
            url = url + "?" + buildQuery(item);
            return url;
        }
    }

    /**
     * Detail task whose doInBackground and fetchItem both go to loadItem, which calls
     * BaseArticleTask.fetchItem through super, so the override does not recurse. It then stores
     * the HTML-stripped content in item.language; parsing uses this class's own static NewsParser.
     */
    public static class CachedArticleTask extends BaseArticleTask {
        private static final NewsParser parser = new NewsParser();

        private EventHandler listener;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadItem((NewsItem[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((NewsItem) result);
        }

        @Override
        protected Object parseResult(JSONObject root) {
            return toItem(root);
        }

        @Override
        protected Object fetchItem(NewsItem... params) {
            return loadItem(params);
        }

        public void setListener(EventHandler listener) {
            this.listener = listener;
        }

        protected NewsItem toItem(JSONObject root) {
            return parser.parseNews(root);
        }

        protected NewsItem loadItem(NewsItem... params) {
            NewsItem item = (NewsItem) super.fetchItem(params);
            // Items with null or empty content keep the language value they were parsed with.
            if (item != null && !TextUtils.isEmpty(item.getContent())) {
                item.language = HtmlTextExtractor.stripHtml(item.getContent());
            }
            return item;
        }

        protected void deliver(NewsItem item) {
            // Both branches pass the result through, so the listener gets null after any failure;
            // with no listener the result is dropped.
            if (listener != null) {
                if (item != null) listener.handle(null, item);
                else listener.handle(null, null);
            }
        }
    }

    /**
     * Detail task that keeps BaseArticleTask's doInBackground and fetchItem, parses with
     * ArticleLoader's static parser, and gives the item, or null on failure, to the listener
     * without HTML stripping.
     */
    public static class SingleArticleTask extends BaseArticleTask {
        EventHandler listener;

        public void setListener(EventHandler listener) {
            this.listener = listener;
        }

        protected NewsItem toItem(JSONObject root) {
            return parser.parseNews(root);
        }

        protected void deliver(NewsItem item) {
            if (listener != null) {
                listener.handle(null, item);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((NewsItem) result);
        }

        @Override
        protected Object parseResult(JSONObject root) {
            return toItem(root);
        }

        @Override
        protected String buildUrl(NewsItem item) {
            // Appending with "&" works because the base URL always contains the "?" query, e.g.
            // "...&cate=Top_Stories&click_type=1".
            return super.buildUrl(item) + "&click_type=1";
        }
    }
}
