/*
 * Stand-in for the app's servers (not served): the data and the kept state of the stand-in news
 * server. It loads data.json (categories, articles, medias, cities with weather, comments, topics,
 * pushes, elections, cricket) and keeps everything the app sends (users, comments, likes, moods,
 * favourites, subscriptions, reads, reports, dislikes, feedback, logs, votes, chosen categories,
 * city, push tokens). All methods are called under the server's lock.
 */
package server;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class NewsData {

    final long startMs = System.currentTimeMillis();
    final Map<String, Object> raw;

    final List<Map<String, Object>> categories = new ArrayList<>();
    final List<Map<String, Object>> cities = new ArrayList<>();
    final Map<String, Map<String, Object>> medias = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();      // user id -> user
    final Map<String, String> tokens = new LinkedHashMap<>();                  // token -> user id
    final List<Map<String, Object>> comments = new ArrayList<>();              // oldest first
    final List<Map<String, Object>> elections = new ArrayList<>();

    // kept state
    final Set<String> likedArticles = new LinkedHashSet<>();
    final Map<String, String> moods = new LinkedHashMap<>();                   // article -> mood
    final Map<String, Map<String, Object>> favourites = new LinkedHashMap<>(); // article -> entry
    final Set<String> subscriptions = new LinkedHashSet<>();                   // site_url
    final Set<String> disliked = new LinkedHashSet<>();
    final Set<String> likedComments = new LinkedHashSet<>();
    final Set<String> unfollowedTopics = new LinkedHashSet<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> reads = new ArrayList<>();
    final List<Map<String, Object>> actions = new ArrayList<>();               // like/unlike/collect records
    final List<Object> logEvents = new ArrayList<>();
    final List<Map<String, Object>> logPosts = new ArrayList<>();
    final List<Map<String, Object>> installs = new ArrayList<>();
    final List<Map<String, Object>> pushReports = new ArrayList<>();
    final List<Map<String, Object>> promotionReports = new ArrayList<>();
    final Map<String, String> pushTokens = new LinkedHashMap<>();              // push_type -> token
    final List<byte[]> uploads = new ArrayList<>();
    final List<Map<String, Object>> pushQueue = new ArrayList<>();             // waiting for push/pull
    final Map<String, Map<String, Object>> sentPushes = new LinkedHashMap<>(); // push_id -> push
    List<String> chosenCategories;                                             // null = all
    List<String> interests = new ArrayList<>();
    String userCity;                                                           // city name, null = none set
    String votedParty;
    Map<String, Object> offeredUpdate;
    int commentSeq = 100;
    int favSeq = 1;
    int refreshSeq = 1;
    long pushSeq;
    /** The last push id given out by any data set, so a reset never hands out an id again. */
    static long lastPushId;

    NewsData(Map<String, Object> raw) {
        this.raw = raw;
        for (Object c : Json.list(raw.get("categories"))) {
            categories.add(Json.map(c));
        }
        for (Object c : Json.list(raw.get("cities"))) {
            cities.add(Json.map(c));
        }
        for (Object m : Json.list(raw.get("medias"))) {
            medias.put(Json.str(Json.map(m).get("id"), ""), Json.map(m));
        }
        List<Object> list = Json.list(raw.get("articles"));
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> a = Json.map(list.get(i));
            long published = startMs - Json.num(a.get("age_min"), 0) * 60000L;
            a.put("_published", published);
            // newer articles have larger seq ids; the index keeps them unique
            a.put("_seq", (published / 1000L) * 100L + (i % 100));
            a.put("_likes", Json.num(a.get("like_count"), 0));
            articles.put(Json.str(a.get("id"), ""), a);
        }
        for (Object t : Json.list(raw.get("topics"))) {
            topics.put(Json.str(Json.map(t).get("id"), ""), Json.map(t));
        }
        for (Object u : Json.list(raw.get("users"))) {
            Map<String, Object> user = Json.map(u);
            users.put(Json.str(user.get("id"), ""), user);
        }
        for (Object c : Json.list(raw.get("comments"))) {
            Map<String, Object> src = Json.map(c);
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", src.get("id"));
            comment.put("_article", src.get("article"));
            comment.put("_user", src.get("user"));
            comment.put("content", src.get("content"));
            comment.put("_time", startMs - Json.num(src.get("age_min"), 0) * 60000L);
            comment.put("like_count", Json.num(src.get("like_count"), 0));
            comment.put("_reply_to", src.get("reply_to"));
            comments.add(comment);
        }
        Collections.sort(comments, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Json.num(a.get("_time"), 0), Json.num(b.get("_time"), 0));
            }
        });
        for (Object e : Json.list(raw.get("elections"))) {
            elections.add(Json.map(e));
        }
        offeredUpdate = Json.map(Json.copy(raw.get("update")));
        String version = System.getProperty("newsserver.update.version");
        if (version != null) {
            offeredUpdate.put("version", version);
        }
        String vcode = System.getProperty("newsserver.update.vcode");
        if (vcode != null) {
            offeredUpdate.put("vcode", Json.num(vcode, 1));
        }
        pushSeq = Math.max(startMs / 1000L, lastPushId + 1);
        for (Object p : Json.list(raw.get("pushes"))) {
            queuePush(Json.map(p));
        }
    }

    /** data.json: -Dnewsserver.data, else stubs/server/data.json above the working dir, else the classpath. */
    static NewsData load() {
        try {
            String path = System.getProperty("newsserver.data");
            File file = path != null ? new File(path) : null;
            for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); file == null && dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/server/data.json");
                if (candidate.isFile()) {
                    file = candidate;
                }
            }
            String text;
            if (file != null) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                InputStream in = NewsData.class.getResourceAsStream("/server/data.json");
                if (in == null) {
                    throw new IllegalStateException("data.json not found: set -Dnewsserver.data=<path>");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            return new NewsData(Json.map(Json.parse(text)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- formatting ----

    static String formatTime(long ms, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    static String slug(String text) {
        return text == null ? "" : text.trim().replace(" ", "-").replace("_", "-").toLowerCase(Locale.US);
    }

    /** "640x360" or "gif:300x300" to an image object; urls end in -WxH.ext so the server can draw them. */
    Map<String, Object> image(String base, String owner, int index, String spec) {
        String ext = "jpg";
        if (spec.startsWith("gif:")) {
            ext = "gif";
            spec = spec.substring(4);
        }
        int w = 320;
        int h = 240;
        String[] wh = spec.split("x");
        if (wh.length == 2) {
            w = (int) Json.num(wh[0], w);
            h = (int) Json.num(wh[1], h);
        }
        int tw = Math.max(160, w / 2);
        int th = Math.max(100, h * tw / Math.max(1, w));
        String name = owner + "-" + index;
        return Json.obj("origin", base + "/images/" + name + "-" + w + "x" + h + "." + ext,
                "source", "images/" + name + "." + ext,
                "width", w, "height", h, "desc", "",
                "thumb", base + "/images/" + name + "-" + tw + "x" + th + "." + ext,
                "thumb_width", tw, "thumb_height", th,
                "type", ext);
    }

    List<Object> images(String base, String owner, Object specs, int offset) {
        List<Object> out = new ArrayList<>();
        List<Object> list = Json.list(specs);
        for (int i = 0; i < list.size(); i++) {
            out.add(image(base, owner, offset + i, Json.str(list.get(i), "")));
        }
        return out;
    }

    Map<String, Object> mediaOf(Map<String, Object> article) {
        return medias.get(Json.str(article.get("_media"), ""));
    }

    int commentCount(String articleId) {
        int n = 0;
        for (Map<String, Object> c : comments) {
            if (articleId.equals(c.get("_article"))) {
                n++;
            }
        }
        return n;
    }

    /** The article as the app's NewsParser reads it. */
    Map<String, Object> article(String base, Map<String, Object> a, boolean detail) {
        String id = Json.str(a.get("id"), "");
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : a.entrySet()) {
            String key = e.getKey();
            if (!key.startsWith("_") && !key.equals("age_min") && !key.equals("top_images")
                    && !key.equals("related_images") && !key.equals("video") && !key.equals("content")) {
                out.put(key, Json.copy(e.getValue()));
            }
        }
        long published = Json.num(a.get("_published"), startMs);
        Map<String, Object> media = mediaOf(a);
        out.put("title", a.get("title"));
        out.put("type", Json.str(a.get("type"), "article"));
        out.put("source", media != null ? media.get("title") : "");
        out.put("source_url", "http://" + (media != null ? media.get("site_url") : "news.example") + "/news/" + id + ".html");
        out.put("published_at", formatTime(published, "yyyy-MM-dd HH:mm:ss"));
        out.put("seq_id", a.get("_seq"));
        out.put("timestamp", published / 1000L);
        out.put("rec_time", formatTime(published, "HH:mm"));
        out.put("comments_count", commentCount(id));
        out.put("like_count", Json.num(a.get("_likes"), 0));
        out.put("liked", likedArticles.contains(id));
        out.put("favored", favourites.containsKey(id));
        if (favourites.containsKey(id)) {
            out.put("fav_id", Json.str(favourites.get(id).get("fav_id"), ""));
        }
        out.put("is_hot", Json.num(a.get("is_hot"), 0));
        out.put("op_recommend", Json.bool(a.get("op_recommend"), false));
        out.put("share_url", "http://www.sharelink.example/a/" + id);
        out.put("bubble_switch_on", true);
        if (media != null) {
            out.put("site_url", media.get("site_url"));
            out.put("subscribed", subscriptions.contains(Json.str(media.get("site_url"), "")));
            out.put("partner_switch", Json.bool(media.get("is_partner"), false));
            out.put("media", Json.obj("id", media.get("id"),
                    "avatar", Json.obj("origin", base + "/images/avatar-" + media.get("id") + "-96x96.png")));
        } else {
            out.put("subscribed", null);
        }
        out.put("top_images", images(base, id, a.get("top_images"), 0));
        out.put("related_images", images(base, id, a.get("related_images"), 10));
        if (a.get("video") != null) {
            Map<String, Object> clip = image(base, id + "-clip", 0, Json.str(a.get("video"), ""));
            out.put("video", clip.get("origin"));
        }
        String mood = moods.get(id);
        out.put("attitude", mood == null ? "" : mood);
        out.put("happy_count", moodCount(a, "happy"));
        out.put("sad_count", moodCount(a, "sad"));
        out.put("angry_count", moodCount(a, "angry"));
        out.put("shocked_count", moodCount(a, "shocked"));
        out.put("content", a.get("content"));
        if (detail) {
            out.put("has_commented", hasCommented(id));
            out.put("related_articles", Json.obj("articles", articles(base, similar(a, 5)),
                    "related_ad", Json.bool(a.get("load_ad"), false)));
        }
        return out;
    }

    private long moodCount(Map<String, Object> a, String mood) {
        return Json.num(a.get("_" + mood), 0);
    }

    private boolean hasCommented(String articleId) {
        for (Map<String, Object> c : comments) {
            if (articleId.equals(c.get("_article")) && Json.bool(c.get("_posted"), false)) {
                return true;
            }
        }
        return false;
    }

    List<Object> articles(String base, List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list) {
            out.add(article(base, a, false));
        }
        return out;
    }

    List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Json.num(b.get("_seq"), 0), Json.num(a.get("_seq"), 0));
            }
        });
        return sorted;
    }

    static List<String> cates(Map<String, Object> a) {
        List<String> out = new ArrayList<>();
        for (Object c : Json.list(a.get("_cates"))) {
            out.add(String.valueOf(c));
        }
        return out;
    }

    List<Map<String, Object>> similar(Map<String, Object> a, int max) {
        List<String> cates = cates(a);
        String type = Json.str(a.get("type"), "article");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> other : newestFirst(new ArrayList<>(articles.values()))) {
            if (other == a || disliked.contains(other.get("id")) || out.size() >= max) {
                continue;
            }
            boolean sameType = "galary".equals(type) && "galary".equals(other.get("type"));
            boolean sameCate = false;
            for (String c : cates(other)) {
                if (!"rec".equals(c) && cates.contains(c)) {
                    sameCate = true;
                }
            }
            if (sameType || (!"galary".equals(type) && sameCate)) {
                out.add(other);
            }
        }
        // too few in its own category: fill up with other articles of the same kind
        for (Map<String, Object> other : newestFirst(new ArrayList<>(articles.values()))) {
            if (out.size() < max && other != a && !out.contains(other) && !disliked.contains(other.get("id"))
                    && "galary".equals(type) == "galary".equals(other.get("type")) && other.get("_city") == null) {
                out.add(other);
            }
        }
        return out;
    }

    // ---- categories and cities ----

    Map<String, Object> category(String name) {
        for (Map<String, Object> c : categories) {
            if (Json.str(c.get("name"), "").equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    List<Object> categoryList(List<String> names) {
        List<Object> out = new ArrayList<>();
        if (names == null) {
            for (Map<String, Object> c : categories) {
                out.add(Json.obj("name", c.get("name"), "title", c.get("title")));
            }
            return out;
        }
        for (String name : names) {
            Map<String, Object> c = category(name);
            if (c != null) {
                out.add(Json.obj("name", c.get("name"), "title", c.get("title")));
            }
        }
        return out;
    }

    /** The user's categories: rec first, then the chosen ones (all when none chosen). */
    List<Object> userCategories() {
        if (chosenCategories == null) {
            return categoryList(null);
        }
        List<String> names = new ArrayList<>();
        names.add("rec");
        for (String c : chosenCategories) {
            if (!"rec".equals(c) && !names.contains(c)) {
                names.add(c);
            }
        }
        return categoryList(names);
    }

    Map<String, Object> city(String key) {
        if (key == null) {
            return null;
        }
        String s = slug(key);
        for (Map<String, Object> c : cities) {
            if (s.equals(slug(Json.str(c.get("name"), ""))) || s.equals(slug(Json.str(c.get("title"), "")))
                    || s.equals(Json.str(c.get("lid"), ""))) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> defaultCity() {
        Map<String, Object> c = city(Json.str(raw.get("default_city"), ""));
        return c != null ? c : cities.isEmpty() ? null : cities.get(0);
    }

    Map<String, Object> nearestCity(double lat, double lng) {
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> c : cities) {
            double dLat = Json.dbl(c.get("lat"), 0) - lat;
            double dLng = Json.dbl(c.get("lng"), 0) - lng;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        return best;
    }

    static Map<String, Object> cityRef(Map<String, Object> c) {
        return c == null ? Json.obj() : Json.obj("name", c.get("name"), "title", c.get("title"));
    }

    Map<String, Object> weather(Map<String, Object> c) {
        Map<String, Object> w = Json.map(Json.copy(c.get("weather")));
        Map<String, Object> out = Json.obj("status", "ok", "lid", c.get("lid"),
                "weather_page", "http://weather.portal.example/" + c.get("name") + "/");
        out.putAll(w);
        out.put("localtime", formatTime(System.currentTimeMillis() + 330 * 60000L, "yyyy-MM-dd HH:mm"));
        out.put("update", System.currentTimeMillis() / 1000L - 600);
        return out;
    }

    // ---- users ----

    Map<String, Object> userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    Map<String, Object> publicUser(String base, Map<String, Object> user) {
        if (user == null) {
            return null;
        }
        String avatar = Json.str(user.get("avatar"), "");
        if (avatar.isEmpty()) {
            avatar = base + "/images/avatar-" + user.get("id") + "-96x96.png";
        }
        return Json.obj("id", user.get("id"), "name", user.get("name"), "avatar", Json.obj("origin", avatar),
                "origin", Json.str(user.get("source"), "device"));
    }

    // ---- comments ----

    Map<String, Object> comment(String base, Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        String id = Json.str(c.get("id"), "");
        out.put("id", id);
        out.put("create_at", formatTime(Json.num(c.get("_time"), startMs), "yyyy-MM-dd HH:mm:ss"));
        out.put("content", c.get("content"));
        out.put("like_count", Json.num(c.get("like_count"), 0));
        out.put("liked", likedComments.contains(id));
        Map<String, Object> user = users.get(Json.str(c.get("_user"), ""));
        out.put("user", publicUser(base, user != null ? user : Json.obj("id", c.get("_user"), "name", "Guest")));
        Map<String, Object> replied = null;
        if (c.get("_reply_to") != null) {
            for (Map<String, Object> other : comments) {
                if (c.get("_reply_to").equals(other.get("id"))) {
                    replied = other;
                }
            }
        }
        if (replied != null) {
            out.put("replied_comment_content", replied.get("content"));
            out.put("replied_user_info", publicUser(base, users.get(Json.str(replied.get("_user"), ""))));
        } else if (c.get("_reply_content") != null) {
            out.put("replied_comment_content", c.get("_reply_content"));
            out.put("replied_user_info", c.get("_reply_user"));
        } else {
            out.put("replied_comment_content", "");
            out.put("replied_user_info", null);
        }
        return out;
    }

    /** Comments of an article, newest first. */
    List<Map<String, Object>> commentsOf(String articleId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (articleId.equals(comments.get(i).get("_article"))) {
                out.add(comments.get(i));
            }
        }
        return out;
    }

    // ---- pushes ----

    /** Adds a push ({kind, type, title, articles:[ids], image} or a comment notice) to the pull queue. */
    Map<String, Object> queuePush(Map<String, Object> spec) {
        Map<String, Object> push = new LinkedHashMap<>(spec);
        if (push.get("push_id") == null) {
            // push ids are read as epoch seconds by the app
            lastPushId = pushSeq;
            push.put("push_id", String.valueOf(pushSeq++));
        }
        if (push.get("kind") == null) {
            push.put("kind", "efficient");
        }
        pushQueue.add(push);
        sentPushes.put(Json.str(push.get("push_id"), ""), push);
        return push;
    }

    List<Object> pushArticles(String base, Map<String, Object> push) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : Json.list(push.get("articles"))) {
            Map<String, Object> a = articles.get(String.valueOf(id));
            if (a != null) {
                list.add(a);
            }
        }
        return articles(base, list);
    }

    /** The push as the app's PushParser reads it (bundle-like: strings, news as a JSON string). */
    Map<String, Object> pushJson(String base, Map<String, Object> push, String language) {
        String image = Json.str(push.get("image"), "640x360");
        return Json.obj("push_id", push.get("push_id"),
                "title", Json.str(push.get("title"), ""),
                "img_url", base + "/images/push-" + push.get("push_id") + "-" + image + ".jpg",
                "type", Json.str(push.get("type"), "article"),
                "preview", "1",
                "bigger", "false",
                "pop_up", "false",
                "language", language,
                "news", Json.write(pushArticles(base, push)));
    }

    Map<String, Object> updateInfo(String base) {
        Map<String, Object> u = offeredUpdate;
        String version = Json.str(u.get("version"), "1.0");
        return Json.obj("version", version,
                "desc", Json.str(u.get("desc"), ""),
                "url", u.get("url") != null ? u.get("url") : base + "/apk/belvalin-" + version + ".apk",
                "vcode", Json.num(u.get("vcode"), 1),
                "apk_size", Json.num(u.get("apk_size"), 0),
                "direct", Json.bool(u.get("direct"), true),
                "package", Json.str(u.get("package"), "com.belvalin.lite"));
    }

    Map<String, Object> state() {
        List<Object> posted = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (Json.bool(c.get("_posted"), false)) {
                posted.add(Json.obj("id", c.get("id"), "article", c.get("_article"), "user", c.get("_user"),
                        "content", c.get("content"), "reply_to", c.get("_reply_to")));
            }
        }
        Map<String, Object> likeCounts = new LinkedHashMap<>();
        Map<String, Object> moodCounts = new LinkedHashMap<>();
        for (Map<String, Object> a : articles.values()) {
            likeCounts.put(Json.str(a.get("id"), ""), Json.num(a.get("_likes"), 0));
            Map<String, Object> m = Json.obj("happy", moodCount(a, "happy"), "sad", moodCount(a, "sad"),
                    "angry", moodCount(a, "angry"), "shocked", moodCount(a, "shocked"));
            for (Object v : m.values()) {
                if (Json.num(v, 0) != 0) {
                    moodCounts.put(Json.str(a.get("id"), ""), m);
                    break;
                }
            }
        }
        Map<String, Object> votes = new LinkedHashMap<>();
        for (Map<String, Object> e : elections) {
            votes.put(Json.str(e.get("party"), ""), Json.num(e.get("votes"), 0));
        }
        List<Object> userList = new ArrayList<>();
        for (Map.Entry<String, String> t : tokens.entrySet()) {
            userList.add(Json.obj("token", t.getKey(), "user", users.get(t.getValue())));
        }
        return Json.obj(
                "users", userList,
                "posted_comments", posted,
                "liked_comments", new ArrayList<Object>(likedComments),
                "liked_articles", new ArrayList<Object>(likedArticles),
                "like_counts", likeCounts,
                "moods", new LinkedHashMap<String, Object>(moods),
                "mood_counts", moodCounts,
                "favourites", new ArrayList<Object>(favourites.keySet()),
                "subscriptions", new ArrayList<Object>(subscriptions),
                "disliked", new ArrayList<Object>(disliked),
                "unfollowed_topics", new ArrayList<Object>(unfollowedTopics),
                "reports", reports,
                "feedback", feedback,
                "reads", reads,
                "actions", actions,
                "log_posts", logPosts,
                "log_event_count", logEvents.size(),
                "installs", installs,
                "push_reports", pushReports,
                "push_tokens", new LinkedHashMap<String, Object>(pushTokens),
                "push_queue", pushQueue,
                "uploads", uploads.size(),
                "chosen_categories", chosenCategories,
                "interests", interests,
                "city", userCity,
                "voted_party", votedParty,
                "votes", votes,
                "offered_update", offeredUpdate);
    }
}
