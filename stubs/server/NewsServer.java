/*
 * Stand-in for the app's servers (not served): one small HTTP server on 127.0.0.1 that answers
 * every endpoint the app calls, computed from data.json and from what the app sent. The app keeps
 * its hosts (api[.lang].portal.example, api[.lang].feedhub.example, media sites, ...): the JVM
 * proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>, the same for https with the
 * trust store of TlsTunnel, which listens on the port) send them all here, and the answer depends
 * on the path only. "/vN/" prefixes are dropped before routing (the method tells the v1 and v2
 * auto_update apart). Errors are {"err_code":..,"err_msg":..}; statuses {"status":"ok"}.
 *
 * Endpoint (after /vN/)                                 -> handler
 *   POST users/                                          -> users        login_info, city, categories, promotion
 *   GET  apps/media_statement/                           -> statement
 *   GET  apps/auto_update/  | POST apps/auto_update/     -> update info (offered version) | install report kept
 *   GET  categories/sorted/                              -> all categories [{name,title}]
 *   GET|POST users/mine/categories/chosen/               -> chosen categories (kept)
 *   POST users/mine/interest/                            -> interests kept, {status, categories}
 *   GET  categories/Cricket/activity/                    -> cricket matches
 *   GET|POST apps/up_election/                           -> election data | vote (602 = voted already)
 *   POST apps/feedback/, apps/media_cooperation/, apps/media_feedback/ -> feedback kept
 *   POST users/upload/ (multipart "image")               -> upload kept, {url:{origin,thumb}}
 *   GET  categories/cities/                              -> cities
 *   POST users/mine/city/                                -> user city kept, {status, city, cates}
 *   POST users/mine/origin_city/                         -> city matching locality/level2/level1
 *   GET  apps/ip2city/                                   -> default city
 *   GET  categories/local/weather/?lat&lng[&city_id]     -> weather of city_id / nearest city (AES lat/lng)
 *   GET  maps/api/geocode/json?address=                  -> city coordinates
 *   GET  categories/{cate|city}/articles/{next|prev}/    -> feed (read_tag=seq_id, count, city=, mode=offline)
 *   GET  articles/digest/                                -> last 24 h
 *   GET  articles/{type}/{id}/[with_similar/]            -> detail (+related_articles); 20002 if unknown
 *   GET  articles/{type}/{id}/similar_articles/          -> similar (galary/{id} too)
 *   GET  articles/{id}/?mode=offline|reonline            -> article | read kept + status
 *   GET|DELETE topics/{id}/                              -> topic articles | unfollow kept
 *   GET  thesaurus/words/?words&oid&size&from            -> search in title/content/source
 *   GET|POST articles/{t}/{id}/comments/                 -> comments (read_tag=comment id, count) | post kept
 *   GET  articles/{t}/{id}/comments/mixed/               -> {hot, normal, total_count}
 *   POST articles/{t}/{id}/comments/{cid}/likes/         -> comment like counted
 *   POST|DELETE articles/{t}/{id}/attitude/{mood}/       -> mood counted
 *   POST|DELETE articles/{t}/{id}/likes/                 -> like counted
 *   POST articles/{t}/{id}/unlike/, .../report/          -> dislike (hidden from feeds) | report kept
 *   GET|POST|DELETE users/mine/favorites/                -> favourites (read_tag=fav_id)
 *   GET  medias/subscribed/?page&count | medias/?read_tag | medias/search/?name | medias/{id}/articles/
 *   POST|DELETE medias/subscribing/ (site_url)           -> subscription kept (50002 / 50003)
 *   Proposed for the missing PushApi/HeadlineApi/BindingApi/LogApi classes (no path in the tree):
 *   GET  push/pull/                                      -> {efficient, latency, comment} (queue drained)
 *   GET  push/{push_id}/news/                            -> {news, img_url, title}
 *   POST push/{push_id}/confirm/, push/read/             -> push report kept
 *   POST|DELETE users/mine/push_token/ {push_type,token} -> push token kept
 *   GET  users/mine/notifications/unread/                -> {count}: replies to the user's comments
 *   POST promotion/read/, promotion/balance/             -> promotion report kept
 *   GET  articles/headlines/?cate&count                  -> {articles}
 *   POST logs/[{kind}/], masslogs/ (log.app.example)     -> log events kept
 *   GET  *.png|jpg|gif|webp (name ends -WxH.ext)         -> generated image; uploads/{n}.jpg -> upload
 *   GET  *.apk, *.html, a/{id}                           -> update zip, article / plain pages
 *   /__admin/state, requests, update, push, fail, reset  -> test control (see the methods below)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NewsServer {

    private static final byte[] AES_KEY = "REPLACE_ME_KEY16".getBytes(StandardCharsets.US_ASCII);
    private static final Map<String, Pattern> patterns = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final TlsTunnel tunnel;
    private final ExecutorService executor;
    private NewsData d;
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private final List<Map<String, Object>> failures = new ArrayList<>();

    private NewsServer(int port) throws IOException {
        d = NewsData.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        tunnel = new TlsTunnel(port, http.getAddress().getPort());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static NewsServer start(int port) {
        try {
            NewsServer server = new NewsServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("news server could not start on port " + port, e);
        }
    }

    public void stop() {
        tunnel.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return tunnel.getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        NewsServer server = start(port);
        System.out.println("News server on 127.0.0.1:" + server.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getPort() + " -Djavax.net.ssl.trustStore="
                + TlsTunnel.trustStore(server.getPort()) + " -Djavax.net.ssl.trustStorePassword=" + TlsTunnel.PASSWORD + ")");
        Thread.currentThread().join();
    }

    // ---- control for tests (also over HTTP under /__admin/) ----

    /** The version that apps/auto_update/ and the feed's update card offer. */
    public synchronized void setOfferedVersion(String version, int vcode) {
        d.offeredUpdate.put("version", version);
        d.offeredUpdate.put("vcode", vcode);
    }

    /** Queues a push for the next push/pull/: kind efficient, latency or comment. Returns its push_id. */
    public synchronized String queuePush(String kind, String title, String... articleIds) {
        Map<String, Object> push = d.queuePush(Json.obj("kind", kind, "type", "article", "title", title,
                "articles", new ArrayList<Object>(Arrays.asList((Object[]) articleIds))));
        return Json.str(push.get("push_id"), "");
    }

    /** The next {@code times} requests whose path contains pathPart get this error. */
    public synchronized void failNext(String pathPart, int httpStatus, int errCode, String errMsg, int times) {
        failures.add(Json.obj("path", pathPart, "status", httpStatus, "err_code", errCode, "err_msg", errMsg, "times", times));
    }

    /** Every request seen (method, host, path, query, auth, body), oldest first. */
    public synchronized List<Map<String, Object>> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Everything the server kept from the app, as JSON text. */
    public synchronized String stateJson() {
        return Json.write(d.state());
    }

    /** Back to data.json, forgetting all kept state and requests. */
    public synchronized void reset() {
        d = NewsData.load();
        requests.clear();
        failures.clear();
    }

    // ---- HTTP ----

    static final class Req {
        String method;
        String host;
        String base;
        String fullPath;
        String path;
        String query;
        Map<String, String> params = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String text = "";
        Map<String, Object> json = new LinkedHashMap<>();
        String token;
        String contentType = "";

        String q(String key) {
            return params.get(key);
        }

        String q(String key, String fallback) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }

        /** A body field, else the query parameter of the same name. */
        String field(String key) {
            Object v = json.get(key);
            return v != null ? String.valueOf(v) : params.get(key);
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res json(int status, Object value) {
        return new Res(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(Object value) {
        return json(200, value);
    }

    static Res status() {
        return ok(Json.obj("status", "ok"));
    }

    static Res error(int httpStatus, int code, String message) {
        return json(httpStatus, Json.obj("err_code", code, "err_msg", message));
    }

    static Res page(String html) {
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = read(ex);
            res = answer(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = error(500, 500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.US);
        URI uri = ex.getRequestURI();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        r.host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                : hostHeader != null ? hostHeader : "127.0.0.1:" + ex.getLocalAddress().getPort();
        r.base = "http://" + r.host;
        r.fullPath = uri.getPath() == null ? "/" : uri.getPath();
        String path = r.fullPath.replaceAll("^/+", "").replaceAll("/+$", "");
        r.path = path.replaceFirst("^v\\d+/", "");
        if (r.path.matches("v\\d+")) {
            r.path = "";
        }
        r.query = uri.getRawQuery();
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (!key.isEmpty()) {
                    r.params.put(decode(key), decode(value));
                }
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("HIN ")) {
            r.token = auth.substring(4).trim();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = type == null ? "" : type;
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        r.body = out.toByteArray();
        if (!r.contentType.startsWith("multipart/")) {
            r.text = new String(r.body, StandardCharsets.UTF_8);
            Map<String, Object> json = r.text.trim().startsWith("{") ? Json.parseObject(r.text) : null;
            if (json != null) {
                r.json = json;
            }
        }
        return r;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private synchronized void record(Req r) {
        if (requests.size() >= 5000) {
            requests.remove(0);
        }
        String body = r.contentType.startsWith("multipart/") ? "<multipart, " + r.body.length + " bytes>"
                : r.text.length() > 4000 ? r.text.substring(0, 4000) + "..." : r.text;
        requests.add(Json.obj("method", r.method, "host", r.host, "path", r.fullPath, "query", r.query,
                "auth", r.token, "body", body, "time", System.currentTimeMillis()));
    }

    private synchronized Res injectedFailure(Req r) {
        for (Map<String, Object> f : failures) {
            if (Json.num(f.get("times"), 0) > 0 && r.fullPath.contains(Json.str(f.get("path"), "\u0000"))) {
                f.put("times", Json.num(f.get("times"), 0) - 1);
                return error((int) Json.num(f.get("status"), 500), (int) Json.num(f.get("err_code"), 500),
                        Json.str(f.get("err_msg"), "injected failure"));
            }
        }
        return null;
    }

    private Res answer(Req r) {
        if (r.fullPath.startsWith("/__admin/")) {
            return admin(r);
        }
        record(r);
        Res failure = injectedFailure(r);
        if (failure != null) {
            return failure;
        }
        if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
            Res file = files(r);
            if (file != null) {
                return file;
            }
        }
        synchronized (this) {
            Res res = route(r);
            return res != null ? res
                    : error(404, 404, "no such endpoint: " + r.method + " " + r.fullPath);
        }
    }

    /** Groups of the match, or null when the method or the path (without /vN/ and end slash) differs. */
    private static String[] at(Req r, String methods, String regex) {
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        if (!Arrays.asList(methods.split("\\|")).contains(method)) {
            return null;
        }
        Pattern p = patterns.get(regex);
        if (p == null) {
            p = Pattern.compile(regex);
            patterns.put(regex, p);
        }
        Matcher m = p.matcher(r.path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    private Res route(Req r) {
        String[] g;
        // account, config
        if (at(r, "POST", "users") != null) return users(r);
        if (at(r, "GET", "apps/media_statement") != null) return ok(Json.obj("statement", d.raw.get("statement")));
        if (at(r, "GET", "apps/auto_update") != null) return ok(d.updateInfo(r.base));
        if (at(r, "POST", "apps/auto_update") != null) return keep(d.installs, r, "install");
        if (at(r, "GET", "categories/sorted") != null) return ok(d.categoryList(null));
        if (at(r, "GET", "users/mine/categories/chosen") != null) return ok(d.userCategories());
        if (at(r, "POST", "users/mine/categories/chosen") != null) return chooseCategories(r);
        if (at(r, "POST", "users/mine/interest") != null) return interests(r);
        if (at(r, "GET", "categories/[Cc]ricket/activity") != null) return cricket();
        if (at(r, "GET|POST", "apps/up_election") != null) return elections(r);
        if ((g = at(r, "POST", "apps/(feedback|media_cooperation|media_feedback)")) != null) return feedback(r, g[1]);
        if (at(r, "POST", "users/upload") != null) return upload(r);
        // cities, weather
        if (at(r, "GET", "categories/cities") != null) return cities();
        if (at(r, "POST", "users/mine/city") != null) return setCity(r);
        if (at(r, "POST", "users/mine/origin_city") != null) return originCity(r);
        if (at(r, "GET", "apps/ip2city") != null) return ok(NewsData.cityRef(d.defaultCity()));
        if (at(r, "GET", "categories/local/weather") != null) return weather(r);
        if (at(r, "GET", "maps/api/geocode/json") != null) return geocode(r);
        // feeds and articles
        if ((g = at(r, "GET", "categories/([^/]+)/articles/(next|prev)")) != null) return feed(r, g[1], g[2]);
        if (at(r, "GET", "articles/digest") != null) return digest(r);
        if (at(r, "GET", "articles/headlines") != null) return headlines(r);
        if ((g = at(r, "GET", "articles/([^/]+)/([^/]+)/similar_articles")) != null) return similar(r, g[2]);
        if ((g = at(r, "GET|POST", "articles/([^/]+)/([^/]+)/comments")) != null) return comments(r, g[2]);
        if ((g = at(r, "GET", "articles/([^/]+)/([^/]+)/comments/mixed")) != null) return mixedComments(r, g[2]);
        if ((g = at(r, "POST", "articles/([^/]+)/([^/]+)/comments/([^/]+)/likes")) != null) return likeComment(g[2], g[3]);
        if ((g = at(r, "POST|DELETE", "articles/([^/]+)/([^/]+)/attitude/([^/]+)")) != null) return attitude(r, g[2], g[3]);
        if ((g = at(r, "POST|DELETE", "articles/([^/]+)/([^/]+)/likes")) != null) return like(r, g[2]);
        if ((g = at(r, "POST", "articles/([^/]+)/([^/]+)/unlike")) != null) return dislike(r, g[2], g[1]);
        if ((g = at(r, "POST", "articles/([^/]+)/([^/]+)/report")) != null) return report(r, g[2], g[1]);
        if ((g = at(r, "GET", "articles/([^/]+)/([^/]+)(/with_similar)?")) != null) return detail(r, g[2]);
        if ((g = at(r, "GET", "articles/([^/]+)")) != null) return articleById(r, g[1]);
        if ((g = at(r, "GET|DELETE", "topics/([^/]+)")) != null) return topic(r, g[1]);
        if (at(r, "GET", "thesaurus/words") != null) return search(r);
        if (at(r, "GET|POST|DELETE", "users/mine/favorites") != null) return favourites(r);
        // medias
        if (at(r, "GET", "medias/subscribed") != null) return subscribedMedias(r);
        if (at(r, "POST|DELETE", "medias/subscribing") != null) return subscribe(r);
        if (at(r, "GET", "medias/search") != null) return searchMedias(r);
        if ((g = at(r, "GET", "medias/([^/]+)/articles")) != null) return mediaArticles(r, g[1]);
        if (at(r, "GET", "medias") != null) return medias(r);
        // pushes, logs
        if (at(r, "GET", "push/pull") != null) return pullPushes(r);
        if ((g = at(r, "GET", "push/([^/]+)/news")) != null) return pushNews(r, g[1]);
        if ((g = at(r, "POST", "push/([^/]+)/confirm")) != null) return keep(d.pushReports, r, "confirm " + g[1]);
        if (at(r, "POST", "push/read") != null) return keep(d.pushReports, r, "read");
        if (at(r, "POST|DELETE", "users/mine/push_token") != null) return pushToken(r);
        if (at(r, "GET", "users/mine/notifications/unread") != null) return unreadNotifications(r);
        if ((g = at(r, "POST", "promotion/(read|balance)")) != null) return keep(d.promotionReports, r, g[1]);
        if ((g = at(r, "POST", "(logs|masslogs)(/[^/]+)?")) != null) return logs(r, g[1] + (g[2] == null ? "" : g[2]));
        return null;
    }

    // ---- account and config ----

    private Res users(Req r) {
        Map<String, Object> info = Json.map(r.json.get("user_info"));
        String source = Json.str(info.get("source"), "android");
        boolean device = "android".equals(source) || "device".equals(source);
        String uid = Json.str(info.get("source_uid"), "");
        String userId = device ? "d" + Integer.toHexString(uid.hashCode()) : source + "-" + uid;
        Map<String, Object> user = d.users.get(userId);
        if (user == null) {
            // a device user is named after its id (made from the device's uid); others send their name
            String name = device ? "Reader " + userId.substring(1).toUpperCase(Locale.US) : "";
            user = Json.obj("id", userId, "name", name, "avatar", "", "source", device ? "device" : source, "gender", 0);
            d.users.put(userId, user);
        }
        if (!device) {
            user.put("name", Json.str(info.get("name"), ""));
            user.put("avatar", Json.str(info.get("avatar"), ""));
            user.put("gender", Json.num(info.get("gender"), 0));
        }
        String token = "tk-" + userId;
        d.tokens.put(token, userId);
        Map<String, Object> login = d.publicUser(r.base, user);
        login.put("gender", Json.num(user.get("gender"), 0));
        login.put("token", token);
        login.put("source", user.get("source"));
        login.put("has_registered", true);
        Map<String, Object> city = d.city(d.userCity);
        return ok(Json.obj("login_info", login,
                "city", NewsData.cityRef(city != null ? city : d.defaultCity()),
                "categories", d.userCategories(),
                "promotion", Json.obj("live", false, "join_cash", 50, "p_name", "", "avatar", Json.obj("thumbnail", "")),
                "pu_balance", Json.obj("balance", 0)));
    }

    private Res keep(List<Map<String, Object>> list, Req r, String what) {
        list.add(Json.obj("what", what, "path", r.fullPath, "query", r.params, "body", r.json, "user", r.token));
        return status();
    }

    private static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        for (Object o : Json.list(value)) {
            out.add(String.valueOf(o));
        }
        return out;
    }

    private Res chooseCategories(Req r) {
        if (!(r.json.get("categories") instanceof List)) {
            return error(400, 10001, "categories missing");
        }
        d.chosenCategories = strings(r.json.get("categories"));
        return status();
    }

    private Res interests(Req r) {
        d.interests = strings(r.json.get("interest"));
        List<String> names = new ArrayList<>();
        names.add("rec");
        for (String i : d.interests) {
            if (d.category(i) != null && !names.contains(i)) {
                names.add(i);
            }
        }
        if (!names.contains("local")) {
            names.add("local");
        }
        d.chosenCategories = new ArrayList<>(names.subList(1, names.size()));
        return ok(Json.obj("status", "ok", "categories", d.categoryList(names)));
    }

    private Res cricket() {
        String today = NewsData.formatTime(System.currentTimeMillis(), "yyyy-MM-dd") + " ";
        String text = Json.write(d.raw.get("cricket")).replace("_today ", today);
        return ok(Json.parse(text));
    }

    private Res elections(Req r) {
        if ("POST".equals(r.method)) {
            String party = Json.str(r.json.get("party"), "");
            Map<String, Object> target = null;
            for (Map<String, Object> e : d.elections) {
                if (Json.str(e.get("party"), "").equalsIgnoreCase(party)) {
                    target = e;
                }
            }
            if (target == null) {
                return error(404, 601, "no such party");
            }
            if (d.votedParty != null) {
                return error(400, 602, "already voted");
            }
            target.put("votes", Json.num(target.get("votes"), 0) + 1);
            d.votedParty = party;
            return status();
        }
        long total = 0;
        for (Map<String, Object> e : d.elections) {
            total += Json.num(e.get("votes"), 0);
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> e : d.elections) {
            String party = Json.str(e.get("party"), "");
            String s = NewsData.slug(party);
            data.add(Json.obj("party", party,
                    "candidate_avatar", r.base + "/images/candidate-" + s + "-120x120.png",
                    "party_avatar", r.base + "/images/party-" + s + "-64x64.png",
                    "support", total == 0 ? 0.0 : Math.round(Json.num(e.get("votes"), 0) * 1000.0 / total) / 10.0));
        }
        return ok(Json.obj("data", data, "voted", d.votedParty));
    }

    private Res feedback(Req r, String kind) {
        if (Json.str(r.json.get("content"), "").trim().isEmpty()) {
            return error(400, 10001, "content is empty");
        }
        Map<String, Object> item = new LinkedHashMap<>(r.json);
        item.put("kind", kind);
        item.put("user", r.token);
        d.feedback.add(item);
        return status();
    }

    private Res upload(Req r) {
        byte[] image = multipartPart(r, "image");
        if (image == null) {
            return error(400, 10002, "image part missing");
        }
        d.uploads.add(image);
        String url = r.base + "/uploads/" + d.uploads.size() + ".jpg";
        return ok(Json.obj("status", "ok", "url", Json.obj("origin", url, "thumb", url)));
    }

    private static byte[] multipartPart(Req r, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!m.find()) {
            return null;
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---- cities and weather ----

    private Res cities() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : d.cities) {
            out.add(NewsData.cityRef(c));
        }
        return ok(out);
    }

    private Res setCity(Req r) {
        Map<String, Object> city = d.city(Json.str(r.json.get("name"), ""));
        if (city == null) {
            return error(404, 40001, "unknown city: " + r.json.get("name"));
        }
        d.userCity = Json.str(city.get("name"), "");
        return ok(Json.obj("status", "ok", "city", NewsData.cityRef(city), "cates", d.userCategories()));
    }

    private Res originCity(Req r) {
        Map<String, Object> city = null;
        for (String key : new String[]{"locality", "level2", "level1"}) {
            if (city == null) {
                city = d.city(Json.str(r.json.get(key), ""));
            }
        }
        if (city == null) {
            String level1 = Json.str(r.json.get("level1"), "");
            for (Map<String, Object> c : d.cities) {
                if (city == null && !level1.isEmpty() && level1.equals(c.get("state"))) {
                    city = c;
                }
            }
        }
        return ok(NewsData.cityRef(city != null ? city : d.defaultCity()));
    }

    /** lat/lng come AES-encrypted (AesCipher: key = iv = REPLACE_ME_KEY16, zero padding, Base64). */
    static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(value.replace(' ', '+').replace('-', '+').replace('_', '/'));
            if (data.length == 0 || data.length % 16 != 0) {
                return value;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_KEY));
            byte[] plain = cipher.doFinal(data);
            int n = plain.length;
            while (n > 0 && plain[n - 1] == 0) {
                n--;
            }
            return new String(plain, 0, n, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return value;
        }
    }

    private Res weather(Req r) {
        Map<String, Object> city = d.city(r.q("city_id"));
        if (city == null) {
            double lat = Json.dbl(decrypt(r.q("lat")), Double.NaN);
            double lng = Json.dbl(decrypt(r.q("lng")), Double.NaN);
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                city = d.nearestCity(lat, lng);
            }
        }
        if (city == null) {
            city = d.city(d.userCity);
        }
        if (city == null) {
            city = d.defaultCity();
        }
        return ok(d.weather(city));
    }

    private Res geocode(Req r) {
        String address = r.q("address", "");
        Map<String, Object> city = d.city(address.split(",")[0]);
        if (city == null) {
            return ok(Json.obj("status", "ZERO_RESULTS", "results", Json.arr()));
        }
        return ok(Json.obj("status", "OK", "results", Json.arr(Json.obj(
                "formatted_address", city.get("title"),
                "geometry", Json.obj("location", Json.obj("lat", city.get("lat"), "lng", city.get("lng")))))));
    }

    // ---- feeds ----

    private List<Map<String, Object>> visible(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : d.newestFirst(list)) {
            if (!d.disliked.contains(a.get("id"))) {
                out.add(a);
            }
        }
        return out;
    }

    private List<Map<String, Object>> pool(Req r, String cate) {
        String city = null;
        if ("local".equals(cate)) {
            Map<String, Object> c = d.city(r.q("city"));
            if (c == null) {
                c = d.city(d.userCity);
            }
            if (c == null) {
                c = d.defaultCity();
            }
            city = c == null ? null : Json.str(c.get("name"), "");
        } else if (d.category(cate) == null && d.city(cate) != null) {
            city = Json.str(d.city(cate).get("name"), "");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : d.articles.values()) {
            if (city != null ? city.equals(a.get("_city")) : NewsData.cates(a).contains(cate)) {
                list.add(a);
            }
        }
        return visible(list);
    }

    private Map<String, Object> listAnswer(Req r, String cate, List<Map<String, Object>> page, int pageNo) {
        return Json.obj("articles", d.articles(r.base, page),
                "refresh_id", "r" + (d.refreshSeq++),
                "ext_params", "cate=" + cate + "&page=" + pageNo,
                "related_ad", false);
    }

    private Res feed(Req r, String cate, String direction) {
        cate = cate.toLowerCase(Locale.US);
        List<Map<String, Object>> list = pool(r, cate);
        boolean offline = "offline".equals(r.q("mode"));
        int count = (int) Json.num(r.q("count"), offline ? 30 : 10);
        int skipped = 0;
        if ("prev".equals(direction)) {
            long tag = Json.num(r.q("read_tag"), Long.MAX_VALUE);
            List<Map<String, Object>> older = new ArrayList<>();
            for (Map<String, Object> a : list) {
                if (Json.num(a.get("_seq"), 0) < tag) {
                    older.add(a);
                }
            }
            skipped = list.size() - older.size();
            list = older;
        }
        List<Map<String, Object>> page = new ArrayList<>(list.subList(0, Math.min(count, list.size())));
        Map<String, Object> answer = listAnswer(r, cate, page, 1 + skipped / Math.max(1, count));
        if (!offline && "rec".equals(cate) && "next".equals(direction)) {
            for (Map<String, Object> t : d.topics.values()) {
                if (!d.unfollowedTopics.contains(t.get("id")) && !answer.containsKey("topics")) {
                    answer.put("topics", Json.obj("loc", Math.min(3, page.size()), "data", Json.arr(brief(r, t))));
                }
            }
            if (page.size() > 5) {
                answer.put("ad", Json.obj("loc", 4, "ad_type", "fb"));
            }
            Map<String, Object> info = d.updateInfo(r.base);
            answer.put("update", Json.obj("app_info", info, "data", Json.obj("id", "update", "type", "article",
                    "title", "A new version (" + info.get("version") + ") is available", "content", info.get("desc"))));
        }
        return ok(answer);
    }

    private Map<String, Object> brief(Req r, Map<String, Object> t) {
        String id = Json.str(t.get("id"), "");
        return Json.obj("id", id, "type", Json.str(t.get("type"), "topic"),
                "desc", t.get("desc"), "title", t.get("title"),
                "block_images", d.images(r.base, "topic-" + id, t.get("block_images"), 0),
                "images", d.images(r.base, "topic-" + id, t.get("images"), 10),
                "share_url", "http://www.sharelink.example/t/" + id,
                "detail", t.get("detail"));
    }

    private Res digest(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        long since = System.currentTimeMillis() - 24L * 3600 * 1000;
        for (Map<String, Object> a : d.articles.values()) {
            if (Json.num(a.get("_published"), 0) >= since) {
                list.add(a);
            }
        }
        return ok(listAnswer(r, "digest", visible(list), 1));
    }

    private Res headlines(Req r) {
        String cate = r.q("cate", "rec");
        List<Map<String, Object>> list = pool(r, cate);
        int count = (int) Json.num(r.q("count"), 4);
        return ok(listAnswer(r, cate, list.subList(0, Math.min(count, list.size())), 1));
    }

    private Res missingArticle(String id) {
        return error(404, 20002, "article " + id + " was removed");
    }

    private Res detail(Req r, String id) {
        Map<String, Object> a = d.articles.get(id);
        if (a == null) {
            return missingArticle(id);
        }
        d.reads.add(Json.obj("article", id, "source", r.q("source"), "cate", r.q("cate"),
                "refresh_id", r.q("refresh_id"), "mode", r.q("mode"), "user", r.token));
        return ok(d.article(r.base, a, true));
    }

    private Res articleById(Req r, String id) {
        if ("reonline".equals(r.q("mode"))) {
            d.reads.add(Json.obj("article", id, "mode", "reonline", "refresh_id", r.q("refresh_id"), "user", r.token));
            return status();
        }
        return detail(r, id);
    }

    private Res similar(Req r, String id) {
        Map<String, Object> a = d.articles.get(id);
        if (a == null) {
            return missingArticle(id);
        }
        return ok(listAnswer(r, "similar", d.similar(a, 6), 1));
    }

    private Res topic(Req r, String id) {
        Map<String, Object> t = d.topics.get(id);
        if (t == null) {
            return error(404, 20002, "topic " + id + " not found");
        }
        if ("DELETE".equals(r.method)) {
            d.unfollowedTopics.add(id);
            return status();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object aid : Json.list(t.get("articles"))) {
            if (d.articles.containsKey(String.valueOf(aid))) {
                list.add(d.articles.get(String.valueOf(aid)));
            }
        }
        Map<String, Object> answer = listAnswer(r, "topic", visible(list), 1);
        answer.put("topic", brief(r, t));
        return ok(answer);
    }

    private Res search(Req r) {
        String words = r.q("words", "").trim().toLowerCase(Locale.US);
        List<Map<String, Object>> pool = new ArrayList<>(d.articles.values());
        Map<String, Object> t = d.topics.get(r.q("oid", ""));
        if (t != null) {
            pool.clear();
            for (Object aid : Json.list(t.get("articles"))) {
                if (d.articles.containsKey(String.valueOf(aid))) {
                    pool.add(d.articles.get(String.valueOf(aid)));
                }
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        if (!words.isEmpty()) {
            for (Map<String, Object> a : visible(pool)) {
                Map<String, Object> media = d.mediaOf(a);
                String text = (a.get("title") + " " + a.get("content") + " " + (media == null ? "" : media.get("title")))
                        .toLowerCase(Locale.US);
                boolean all = true;
                for (String w : words.split("\\s+")) {
                    all &= text.contains(w);
                }
                if (all) {
                    found.add(a);
                }
            }
        }
        int from = (int) Math.max(0, Json.num(r.q("from"), 0));
        int size = (int) Json.num(r.q("size"), 20);
        List<Map<String, Object>> page = from >= found.size() ? new ArrayList<Map<String, Object>>()
                : found.subList(from, Math.min(found.size(), from + size));
        Map<String, Object> answer = listAnswer(r, "search", page, 1 + from / Math.max(1, size));
        answer.put("total", found.size());
        // Titles come back the way the app's search expects them: ["... <em>word<\/em> ..."].
        for (Object o : Json.list(answer.get("articles"))) {
            Map<String, Object> a = Json.map(o);
            String title = Json.str(a.get("title"), "");
            for (String w : words.split("\\s+")) {
                if (!w.isEmpty()) {
                    title = title.replaceAll("(?i)(" + Pattern.quote(w) + ")", "<em>$1<\\\\/em>");
                }
            }
            a.put("title", "[\"" + title + "\"]");
        }
        return ok(answer);
    }

    // ---- comments, moods, likes, reports ----

    private Res comments(Req r, String id) {
        if (!d.articles.containsKey(id)) {
            return missingArticle(id);
        }
        if ("POST".equals(r.method)) {
            String content = Json.str(r.json.get("content"), "").trim();
            if (content.isEmpty()) {
                return error(400, 30002, "comment is empty");
            }
            Map<String, Object> user = d.userByToken(r.token);
            if (user == null) {
                user = Json.obj("id", "guest", "name", "Guest", "source", "device");
                d.users.put("guest", user);
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", "c" + (++d.commentSeq));
            c.put("_article", id);
            c.put("_user", user.get("id"));
            c.put("content", content);
            c.put("_time", System.currentTimeMillis());
            c.put("like_count", 0L);
            c.put("_posted", true);
            c.put("_reply_to", r.json.get("reply_to_comment_id"));
            c.put("_reply_content", r.json.get("reply_to_comment_content"));
            Object replyUser = r.json.get("reply_to_user_info");
            if (replyUser == null && r.json.get("reply_to") != null) {
                replyUser = d.publicUser(r.base, d.users.get(String.valueOf(r.json.get("reply_to"))));
            }
            c.put("_reply_user", replyUser);
            d.comments.add(c);
            return ok(d.comment(r.base, c));
        }
        List<Map<String, Object>> list = d.commentsOf(id);
        String readTag = r.q("read_tag", "");
        if (!readTag.isEmpty()) {
            int at = -1;
            for (int i = 0; i < list.size(); i++) {
                if (readTag.equals(list.get(i).get("id"))) {
                    at = i;
                }
            }
            list = list.subList(at + 1, list.size());
        }
        int count = (int) Json.num(r.q("count"), 10);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list.subList(0, Math.min(count, list.size()))) {
            out.add(d.comment(r.base, c));
        }
        return ok(out);
    }

    private Res mixedComments(Req r, String id) {
        if (!d.articles.containsKey(id)) {
            return missingArticle(id);
        }
        List<Map<String, Object>> all = d.commentsOf(id);
        List<Map<String, Object>> hot = new ArrayList<>();
        for (Map<String, Object> c : all) {
            if (Json.num(c.get("like_count"), 0) >= 2) {
                hot.add(c);
            }
        }
        Collections.sort(hot, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Json.num(b.get("like_count"), 0), Json.num(a.get("like_count"), 0));
            }
        });
        List<Object> hotOut = new ArrayList<>();
        for (Map<String, Object> c : hot.subList(0, Math.min(3, hot.size()))) {
            hotOut.add(d.comment(r.base, c));
        }
        List<Object> normal = new ArrayList<>();
        for (Map<String, Object> c : all.subList(0, Math.min(10, all.size()))) {
            normal.add(d.comment(r.base, c));
        }
        return ok(Json.obj("hot", hotOut, "normal", normal, "total_count", all.size()));
    }

    private Res likeComment(String articleId, String commentId) {
        for (Map<String, Object> c : d.comments) {
            if (commentId.equals(c.get("id")) && articleId.equals(c.get("_article"))) {
                if (d.likedComments.add(commentId)) {
                    c.put("like_count", Json.num(c.get("like_count"), 0) + 1);
                }
                return status();
            }
        }
        return error(404, 30001, "comment " + commentId + " not found");
    }

    private static void add(Map<String, Object> a, String key, long delta) {
        a.put(key, Math.max(0, Json.num(a.get(key), 0) + delta));
    }

    private Res attitude(Req r, String id, String mood) {
        Map<String, Object> a = d.articles.get(id);
        if (a == null) {
            return missingArticle(id);
        }
        if (!Arrays.asList("happy", "sad", "angry", "shocked").contains(mood)) {
            return error(400, 10003, "unknown mood " + mood);
        }
        String current = d.moods.get(id);
        if ("POST".equals(r.method)) {
            if (!mood.equals(current)) {
                if (current != null) {
                    add(a, "_" + current, -1);
                }
                add(a, "_" + mood, 1);
                d.moods.put(id, mood);
            }
        } else if (mood.equals(current)) {
            add(a, "_" + mood, -1);
            d.moods.remove(id);
        }
        return status();
    }

    private Res like(Req r, String id) {
        Map<String, Object> a = d.articles.get(id);
        if (a == null) {
            return missingArticle(id);
        }
        if ("POST".equals(r.method) ? d.likedArticles.add(id) : d.likedArticles.remove(id)) {
            add(a, "_likes", "POST".equals(r.method) ? 1 : -1);
        }
        d.actions.add(Json.obj("article", id, "method", r.method, "body", r.json, "user", r.token));
        return status();
    }

    private Res dislike(Req r, String id, String tag) {
        if (!d.articles.containsKey(id)) {
            return missingArticle(id);
        }
        d.disliked.add(id);
        d.actions.add(Json.obj("article", id, "method", "UNLIKE", "tag", tag, "body", r.json, "user", r.token));
        return status();
    }

    private Res report(Req r, String id, String type) {
        if (!d.articles.containsKey(id)) {
            return missingArticle(id);
        }
        d.reports.add(Json.obj("article", id, "type", type, "refresh_id", r.q("refresh_id"), "body", r.json, "user", r.token));
        return status();
    }

    private Res favourites(Req r) {
        if ("GET".equals(r.method)) {
            List<Map<String, Object>> entries = new ArrayList<>(d.favourites.values());
            Collections.reverse(entries);
            long tag = Json.num(r.q("read_tag"), Long.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : entries) {
                Map<String, Object> a = d.articles.get(Json.str(e.get("article"), ""));
                if (a != null && Json.num(e.get("fav_id"), 0) < tag && out.size() < 20) {
                    out.add(d.article(r.base, a, false));
                }
            }
            return ok(out);
        }
        String id = r.field("article_id");
        if (id == null || !d.articles.containsKey(id)) {
            return missingArticle(id);
        }
        if ("POST".equals(r.method)) {
            if (!d.favourites.containsKey(id)) {
                d.favourites.put(id, Json.obj("article", id, "fav_id", (long) d.favSeq++,
                        "article_type", r.field("article_type"), "time", System.currentTimeMillis()));
            }
        } else {
            d.favourites.remove(id);
        }
        d.actions.add(Json.obj("article", id, "method", "POST".equals(r.method) ? "COLLECT" : "UNCOLLECT",
                "body", r.json, "user", r.token));
        return status();
    }

    // ---- medias ----

    private Map<String, Object> media(Req r, Map<String, Object> m) {
        String id = Json.str(m.get("id"), "");
        Map<String, Object> latest = null;
        int count = 0;
        for (Map<String, Object> a : d.newestFirst(new ArrayList<>(d.articles.values()))) {
            if (id.equals(a.get("_media"))) {
                count++;
                if (latest == null) {
                    latest = a;
                }
            }
        }
        Map<String, Object> out = Json.obj("id", id, "name", m.get("name"), "title", m.get("title"),
                "site_url", m.get("site_url"), "desc", m.get("desc"),
                "subscribed", d.subscriptions.contains(Json.str(m.get("site_url"), "")),
                "is_partner", Json.bool(m.get("is_partner"), false),
                "unread_count", count,
                "avatar", Json.obj("origin", r.base + "/images/avatar-" + id + "-96x96.png"));
        if (latest != null) {
            out.put("last_published_article", Json.obj("title", latest.get("title"),
                    "published_at", NewsData.formatTime(Json.num(latest.get("_published"), 0), "yyyy-MM-dd HH:mm:ss")));
        }
        return out;
    }

    private Map<String, Object> findMedia(String key) {
        for (Map<String, Object> m : d.medias.values()) {
            if (m.get("id").equals(key) || Json.str(m.get("site_url"), "").equalsIgnoreCase(key)
                    || Json.str(m.get("name"), "").equalsIgnoreCase(key)) {
                return m;
            }
        }
        return null;
    }

    private Res subscribedMedias(Req r) {
        List<Object> all = new ArrayList<>();
        for (String site : d.subscriptions) {
            Map<String, Object> m = findMedia(site);
            if (m != null) {
                all.add(media(r, m));
            }
        }
        int count = (int) Json.num(r.q("count"), 20);
        int pageNo = (int) Math.max(1, Json.num(r.q("page"), 1));
        int from = (pageNo - 1) * count;
        return ok(from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + count)));
    }

    private Res subscribe(Req r) {
        String site = r.field("site_url");
        Map<String, Object> m = site == null ? null : findMedia(site);
        if (m == null) {
            return error(404, 50001, "no such media: " + site);
        }
        String key = Json.str(m.get("site_url"), "");
        if ("POST".equals(r.method)) {
            if (!d.subscriptions.add(key)) {
                return error(400, 50002, "already subscribed");
            }
        } else if (!d.subscriptions.remove(key)) {
            return error(400, 50003, "not subscribed");
        }
        return status();
    }

    private Res searchMedias(Req r) {
        String name = r.q("name", "").trim().toLowerCase(Locale.US);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : d.medias.values()) {
            String text = (m.get("name") + " " + m.get("title") + " " + m.get("site_url")).toLowerCase(Locale.US);
            if (!name.isEmpty() && text.contains(name)) {
                out.add(media(r, m));
            }
        }
        return ok(out);
    }

    private Res mediaArticles(Req r, String key) {
        Map<String, Object> m = findMedia(key);
        if (m == null) {
            return error(404, 50001, "no such media: " + key);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : d.articles.values()) {
            if (m.get("id").equals(a.get("_media"))) {
                list.add(a);
            }
        }
        list = visible(list);
        String readTag = r.q("read_tag", "");
        if (!readTag.isEmpty()) {
            int at = -1;
            for (int i = 0; i < list.size(); i++) {
                if (readTag.equals(list.get(i).get("id"))) {
                    at = i;
                }
            }
            list = list.subList(at + 1, list.size());
        }
        int count = (int) Json.num(r.q("count"), 20);
        return ok(listAnswer(r, "media", list.subList(0, Math.min(count, list.size())), 1));
    }

    private Res medias(Req r) {
        List<Map<String, Object>> list = new ArrayList<>(d.medias.values());
        String readTag = r.q("read_tag", "");
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (readTag.equals(list.get(i).get("id"))) {
                from = i + 1;
            }
        }
        int count = (int) Json.num(r.q("count"), 20);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + count))) {
            out.add(media(r, m));
        }
        return ok(out);
    }

    // ---- pushes, logs ----

    private static String language(String host) {
        String[][] names = {{"hindi", "hi"}, {"tamil", "ta"}, {"telugu", "te"}, {"malayalam", "ml"},
                {"kannada", "kn"}, {"punjabi", "pa"}, {"marathi", "mr"}};
        for (String[] n : names) {
            if (host.contains(n[0])) {
                return n[1];
            }
        }
        return "en";
    }

    private Res pullPushes(Req r) {
        List<Object> efficient = new ArrayList<>();
        List<Object> latency = new ArrayList<>();
        List<Object> comment = new ArrayList<>();
        for (Map<String, Object> p : d.pushQueue) {
            String kind = Json.str(p.get("kind"), "efficient");
            if ("comment".equals(kind)) {
                comment.add(Json.obj("title", p.get("title"), "news", Json.copy(p.get("news"))));
            } else {
                ("latency".equals(kind) ? latency : efficient).add(d.pushJson(r.base, p, language(r.host)));
            }
        }
        d.pushQueue.clear();
        return ok(Json.obj("efficient", efficient, "latency", latency, "comment", comment));
    }

    private Res pushNews(Req r, String pushId) {
        Map<String, Object> p = d.sentPushes.get(pushId);
        if (p == null) {
            return error(404, 40401, "push " + pushId + " not found");
        }
        Map<String, Object> json = d.pushJson(r.base, p, language(r.host));
        return ok(Json.obj("news", d.pushArticles(r.base, p), "img_url", json.get("img_url"), "title", json.get("title")));
    }

    private Res pushToken(Req r) {
        String type = Json.str(r.field("push_type"), "gcm");
        if ("DELETE".equals(r.method) || "unbind".equals(r.field("action"))) {
            d.pushTokens.remove(type);
        } else {
            d.pushTokens.put(type, Json.str(r.field("token"), ""));
        }
        return status();
    }

    /** Unread notifications: replies that others wrote to the user's comments. */
    private Res unreadNotifications(Req r) {
        Map<String, Object> user = d.userByToken(r.token);
        long count = 0;
        for (Map<String, Object> reply : d.comments) {
            for (Map<String, Object> c : d.comments) {
                if (user != null && c.get("id").equals(reply.get("_reply_to")) && user.get("id").equals(c.get("_user"))
                        && !user.get("id").equals(reply.get("_user"))) {
                    count++;
                }
            }
        }
        return ok(Json.obj("count", count));
    }

    private Res logs(Req r, String kind) {
        List<Object> events = Json.list(r.json.get("data"));
        d.logEvents.addAll(events);
        if (d.logPosts.size() >= 500) {
            d.logPosts.remove(0);
        }
        d.logPosts.add(Json.obj("kind", kind, "host", r.host, "events", events.size(),
                "body", r.json.containsKey("data") ? null : r.json, "query", r.params));
        return ok(Json.obj("status", "ok", "received", events.size()));
    }

    // ---- files: images, uploads, apk, pages ----

    private Res files(Req r) {
        String path = r.path;
        Matcher upload = Pattern.compile("(?:.*/)?uploads/(\\d+)\\.\\w+").matcher(path);
        if (upload.matches()) {
            synchronized (this) {
                int n = Integer.parseInt(upload.group(1));
                return n >= 1 && n <= d.uploads.size() ? new Res(200, "image/jpeg", d.uploads.get(n - 1))
                        : error(404, 404, "no such upload");
            }
        }
        if (Assets.isImage(path)) {
            return new Res(200, Assets.imageType(path), Assets.image(path));
        }
        if (path.endsWith(".apk")) {
            Matcher v = Pattern.compile("-([^-/]+)\\.apk$").matcher(path);
            return new Res(200, "application/vnd.android.package-archive", Assets.apk(v.find() ? v.group(1) : "1.0"));
        }
        Matcher article = Pattern.compile("(?:news|a)/([^/.]+)(\\.html)?").matcher(path);
        if (article.matches()) {
            synchronized (this) {
                Map<String, Object> a = d.articles.get(article.group(1));
                if (a != null) {
                    Map<String, Object> media = d.mediaOf(a);
                    return page(Assets.html(Json.str(a.get("title"), ""),
                            "<p><i>" + Assets.escape(media == null ? "" : Json.str(media.get("title"), "")) + "</i></p>"
                                    + Json.str(a.get("content"), "")));
                }
            }
        }
        if (path.endsWith(".html") || path.endsWith(".htm") || path.equals("p") || path.isEmpty()) {
            String name = path.isEmpty() ? "Home" : path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.html?$", "");
            String title = "index".equals(name) ? "Daily check-in" : "partnership".equals(name) ? "Partnership" : name;
            return page(Assets.html(title, "<p>" + Assets.escape(r.host + r.fullPath) + "</p>"));
        }
        return null;
    }

    // ---- admin ----

    private Res admin(Req r) {
        String what = r.fullPath.substring("/__admin/".length()).replaceAll("/+$", "");
        switch (what) {
            case "state":
                return new Res(200, "application/json; charset=utf-8", stateJson().getBytes(StandardCharsets.UTF_8));
            case "requests": {
                String contains = r.q("contains", "");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> q : getRequests()) {
                    if (Json.str(q.get("path"), "").contains(contains)) {
                        out.add(q);
                    }
                }
                return ok(out);
            }
            case "update":
                synchronized (this) {
                    d.offeredUpdate.putAll(r.json);
                    return ok(d.updateInfo(r.base));
                }
            case "push":
                synchronized (this) {
                    return ok(d.queuePush(new LinkedHashMap<>(r.json)));
                }
            case "fail":
                failNext(Json.str(r.json.get("path"), ""), (int) Json.num(r.json.get("status"), 500),
                        (int) Json.num(r.json.get("err_code"), 500), Json.str(r.json.get("err_msg"), "injected failure"),
                        (int) Json.num(r.json.get("times"), 1));
                return status();
            case "reset":
                reset();
                return status();
            default:
                return error(404, 404, "admin: state, requests, update, push, fail, reset");
        }
    }
}
