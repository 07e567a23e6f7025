/*
 * Holds one feed entry with its display fields, raw JSON payload and extra Bundle, and works out
 * which layout type number the entry uses. setTemplate maps the template name to a type and
 * otherwise falls back to rules that look at subType, the current type, how many large thumbnails
 * exist and whether the device is on a mobile network. getType then lets refreshType promote video
 * and topic types for the "rec" channel on every read. copyFrom and copyAdFields merge selected
 * fields from a newer copy of the same entry, and the whole object round-trips through a Parcel
 * whose write and read order must stay identical.
 */
package com.belvalin.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvalin.ad.model.AdItem;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Parcelable, Cloneable, Comparable {

    public String id = "";
    public String title = "";
    public String source = "";
    public String imageUrl = "";
    public String sourceName = "";
    public String coverUrl = "";
    public boolean selected = false;
    public boolean top = false;
    public boolean hot = false;
    public boolean sticky = false;
    public boolean featured = false;

    public boolean ad = false;
    public AdItem adInfo;
    public AppInfo appInfo;
    public String channel = "";
    public String subType = "";
    public boolean pinned = false;
    public boolean collected = false;

    public List<ImageItem> images = new ArrayList<>();
    public boolean hasComments = false;

    public List<ImageItem> thumbnails = new ArrayList<>();
    public String extra = "";
    public boolean read = false;
    public boolean readNow = false;
    public int index;
    public int rank;
    public int type = 1;
    public String subtitle = "";
    public Bundle extras = new Bundle();

    public String template;
    public int order = 0;
    public int groupIndex;
    public int positionInGroup;
    public boolean latest;
    public long timestamp = 0L;
    public Boolean liked = false;
    public String tagLine = "";
    public String summary = "";
    public String shareUrl = "";
    public String pageToken;
    public boolean muted = false;
    public boolean expanded = false;
    public String author = "";
    public String contentUrl = "";
    public String tagName = "";
    public String tagId = "";
    public String provider = "";
    public String adType = "";
    public boolean commentsClosed = false;
    public String region = "";
    public String language = "";
    public String pageTag;
    public int width;
    public int height;
    public boolean displayed = false;
    public boolean reported = false;
    public boolean sponsored = false;
    public int likes;
    public int shares;
    public String category;
    public long lastSeen;
    public String publisher;
    public String publishTime;
    public long expireTime;
    public boolean hasVideo = false;
    public boolean blocked = false;
    public String deepLink;

    public JSONObject json;

    /**
     * Mirrors writeToParcel field for field; readList appends into the lists the field
     * initialisers already created. The JSON arrives as a string, and an empty one (written when
     * json was null) makes the JSONObject constructor throw, which is caught and leaves json null.
     */
    protected NewsItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.channel = in.readString();
        this.imageUrl = in.readString();
        this.sourceName = in.readString();
        this.selected = in.readInt() == 1;
        this.top = in.readInt() == 1;
        this.hot = in.readInt() == 1;
        this.ad = in.readInt() == 1;
        this.index = in.readInt();
        this.rank = in.readInt();
        this.coverUrl = in.readString();
        in.readList(this.images, ImageItem.class.getClassLoader());
        in.readList(this.thumbnails, ImageItem.class.getClassLoader());
        this.subType = in.readString();
        this.template = in.readString();
        this.type = in.readInt();
        this.pinned = in.readInt() == 1;
        this.collected = in.readInt() == 1;

        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.order = in.readInt();
        this.timestamp = in.readLong();
        this.liked = parseLiked(in.readInt());
        this.tagLine = in.readString();
        this.summary = in.readString();
        this.subtitle = in.readString();
        this.hasComments = in.readInt() == 1;
        this.shareUrl = in.readString();
        this.pageToken = in.readString();
        this.muted = in.readInt() == 1;
        this.author = in.readString();
        this.contentUrl = in.readString();
        this.tagName = in.readString();
        this.tagId = in.readString();
        this.region = in.readString();
        this.sticky = in.readInt() == 1;
        this.featured = in.readInt() == 1;
        this.displayed = in.readInt() == 1;
        this.reported = in.readInt() == 1;
        this.pageTag = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.likes = in.readInt();
        this.shares = in.readInt();
        this.category = in.readString();
        // readBundle replaces the default empty Bundle with whatever was written, so a Bundle
        // written as null reads back as null.
        this.extras = in.readBundle(getClass().getClassLoader());
        this.lastSeen = in.readLong();
        this.sponsored = in.readInt() == 1;
        this.publisher = in.readString();
        this.publishTime = in.readString();
        this.expireTime = in.readLong();
        this.hasVideo = in.readInt() == 1;
        this.deepLink = in.readString();
    }

    /**
     * -1 stands for an unknown like state.
     */
    private Boolean parseLiked(int like) {
        // Decodes the three-state value getLikedState writes: 1 gives true, and any other value
        // except -1 gives false.
        if (like == -1) {
            return null;
        }
        return like == 1;
    }

    /**
     * An image counts as large only when both width and height are at least 80; a null image never
     * does.
     */
    private boolean isLargeImage(ImageItem img) {
        return img != null && img.width >= 80 && img.height >= 80;
    }

    /**
     * Counts thumbnails whose nested thumbnail is large and stops as soon as min is reached; the
     * loop is skipped when there are fewer thumbnails than min. For example, with min 3 and nested
     * sizes 100x100, 60x120 and 90x90, only two qualify, so the result is false.
     */
    private boolean hasEnoughLargeImages(int min) {
        int size = 0;
        if (thumbnails.size() >= min) {
            for (ImageItem item : thumbnails) {
                if (isLargeImage(item.thumbnail)) {
                    size++;
                    if (size >= min) {
                        return true;
                    }
                }
            }
        }
        return size >= min;
    }

    NewsItem() {
    }

    public static NewsItem create() {
        return new NewsItem();
    }

    /**
     * A placeholder is a plain item with type 23 and no ad info.
     */
    public static NewsItem createPlaceholder() {
        NewsItem newsItem = create();
        newsItem.type = 23;
        newsItem.adInfo = null;
        return newsItem;
    }

    /**
     * Copies only ordering, reading-state and a few text fields from src, leaving id, title and
     * media untouched; a null src does nothing. Extras are merged rather than replaced, with keys
     * from src overwriting equal keys here, and nothing is merged if either Bundle is null.
     */
    public void copyFrom(final NewsItem src) {
        if (src == null) {
            return;
        }
        this.order = src.order;
        this.timestamp = src.timestamp;
        this.channel = src.channel;
        this.contentUrl = src.contentUrl;
        this.tagName = src.tagName;
        this.summary = src.summary;
        this.selected = src.selected;
        this.read = src.read;
        this.readNow = src.readNow;
        this.commentsClosed = src.commentsClosed;
        if (this.extras != null && src.extras != null) {
            this.extras.putAll(src.extras);
        }
        this.lastSeen = src.lastSeen;
    }

    /**
     * Encodes liked for the parcel as -1 for null, 1 for true and 0 for false, the inverse of
     * parseLiked.
     */
    private int getLikedState() {
        return liked == null ? -1 : liked ? 1 : 0;
    }

    private boolean isSpecialType() {
        return type == 6
                || type == 5
                || type == 10
                || type == 8
                || type == 11
                || type == 4
                || type == 2
                || type == 18;
    }

    /**
     * The type is recomputed on every call, and the default rules read the current type, so the
     * result can depend on the previous type. template must be non-null, since a switch on a null
     * String throws NullPointerException.
     */
    public void setTemplate(String template) {
        this.template = template;
        type = resolveTemplateType();
    }

    /**
     * Starting from type 1 makes the default rules recompute the image layout instead of keeping
     * an earlier result; without it, a type of 3 is neither special nor 1 and would stay 3.
     */
    public void resetTemplate(String template) {
        type = 1;
        setTemplate(template);
    }

    private int resolveTemplateType() {
        switch (template) {
            case "galary":
                return 2;
            case "video":
            case "funny":
                return 9;
            case "joke":
                return 6;
            case "horoscope":
                return 11;
            case "youtube_video":
                return 15;
            default:
                return resolveDefaultType();
        }
    }

    private boolean isRecommended() {
        return !TextUtils.isEmpty(channel) && "rec".equals(channel);
    }

    /**
     * Any non-empty subType gives 9, and the listed special types keep their value. Only type 1 is
     * re-examined: three large thumbnails give 3 and two give 21, except on a mobile network,
     * where 1 is kept; otherwise 1 stays if there are any images or thumbnails and becomes 0 if
     * there are none. Every other type is returned as it is.
     */
    private int resolveDefaultType() {
        if (!TextUtils.isEmpty(subType)) {
            return 9;
        }

        if (isSpecialType()) {
            return type;
        }

        if (type == 1) {
            // Checking for three before two matters, since any item with three large thumbnails
            // also has two.
            if (hasEnoughLargeImages(3)) {
                if (DeviceUtils.isMobileNetwork(BelvaLinApp.getInstance())) {
                    return type;
                }

                return 3;
            }

            if (hasEnoughLargeImages(2)) {
                if (DeviceUtils.isMobileNetwork(BelvaLinApp.getInstance())) {
                    return type;
                }

                return 21;
            }
            if (!images.isEmpty() || !thumbnails.isEmpty()) {
                return type;
            } else {
                return 0;
            }
        }

        return type;
    }

    /**
     * For the "rec" channel, type 15 becomes 22 and type 9 becomes 33; the change is one way, so a
     * later change of channel does not undo it.
     */
    public void refreshType() {
        if (type == 15 && isRecommended()) {
            type = 22;
        }
        if (type == 9 && isRecommended()) {
            type = 33;
        }
    }

    /**
     * Calls refreshType first so the returned value reflects the current channel, unlike reading
     * the type field directly.
     */
    public int getType() {
        refreshType();
        return type;
    }

    /**
     * Both JSON flags default to false when json is null, empty or lacks the key.
     */
    public boolean shouldLoadAd() {
        return !isJsonEmpty() && json.optBoolean("load_ad", false);
    }

    public boolean isMediaPlatform() {
        return !isJsonEmpty() && json.optBoolean("is_mp", false);
    }

    public boolean isNewItem() {
        return read && !readNow;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void markDisplayed() {
        displayed = true;
    }

    /**
     * Takes counters, flags, size and rank from remote and reports whether rank changed; for
     * example, a local rank 4 against a remote rank 5 returns true, and equal ranks return false.
     * remote must be non-null.
     */
    public boolean copyAdFields(final NewsItem remote) {
        pageTag = remote.pageTag;
        width = remote.width;
        likes = remote.likes;
        shares = remote.shares;
        height = remote.height;
        hot = remote.hot;
        top = remote.top;
        index = remote.index;
        sticky = remote.sticky;
        liked = remote.liked;
        ad = remote.ad;
        boolean hasChanged = rank != remote.rank;
        rank = remote.rank;
        return hasChanged;
    }

    /**
     * Returns a shallow copy from Object.clone, so the lists, Bundle, JSONObject, adInfo and
     * appInfo are shared with the original, and mutating them through either object shows in both.
     * If cloning fails, the item itself is returned.
     */
    public NewsItem copy() {
        NewsItem clone;
        try {
            clone = (NewsItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = this;
        }
        return clone;
    }

    @Override
    public int compareTo(Object another) {
        NewsItem item = (NewsItem) another;
        return compareOrder(item);
    }

    /**
     * Higher order sorts first (item.order - order, so order 5 against 2 gives -3); equal orders
     * fall back to ascending timestamp, with the long difference cast to int.
     */
    public int compareOrder(NewsItem item) {
        if (order == item.order) {
            return (int) (timestamp - item.timestamp);
        } else {
            return item.order - order;
        }
    }

    /**
     * Covers type 6 plus the topic types 9 and 33 and the video types 15 and 22.
     */
    public boolean isPlayable() {
        return type == 6
                || isTopic()
                || isVideo();
    }

    public boolean isHoroscope() {
        return type == 11;
    }

    public boolean isTopic() {
        return type == 9
                || type == 33;
    }

    public boolean isVideo() {
        return type == 15
                || type == 22;
    }

    public boolean isArticle() {
        return "article".equals(template);
    }

    public boolean isSponsored() {
        return type == 30;
    }

    public boolean isAd() {
        return ad;
    }

    /**
     * Returns the "content" string from json, or an empty string when json is null or empty.
     */
    public String getContent() {
        return isJsonEmpty() ? "" : json.optString("content");
    }

    public boolean hasReadTime() {
        return lastSeen > 0;
    }

    public boolean hasJsonKey(String key) {
        return !isJsonEmpty() && json.has(key);
    }

    public boolean isJsonEmpty() {
        return json == null || json.length() <= 0;
    }

    public String getJsonString() {
        return json == null ? "" : json.toString();
    }

    /**
     * Matches on id alone, but an argument of type 30 never equals a different object, so a
     * sponsored item equals only itself; hashCode uses the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItem newsItem = (NewsItem) o;
        return !newsItem.isSponsored() && id.equals(newsItem.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. json goes out as its string form,
     * or as an empty string when null, and liked goes out as -1, 0 or 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.channel);
        dest.writeString(this.imageUrl);
        dest.writeString(this.sourceName);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(this.top ? 1 : 0);
        dest.writeInt(this.hot ? 1 : 0);
        dest.writeInt(this.ad ? 1 : 0);
        dest.writeInt(this.index);
        dest.writeInt(this.rank);
        dest.writeString(this.coverUrl);
        dest.writeList(this.images);
        dest.writeList(this.thumbnails);

        dest.writeString(this.subType);
        dest.writeString(this.template);

        dest.writeInt(this.type);
        dest.writeInt(this.pinned ? 1 : 0);
        dest.writeInt(this.collected ? 1 : 0);
        dest.writeString(getJsonString());
        dest.writeInt(this.order);
        dest.writeLong(this.timestamp);
        dest.writeInt(getLikedState());
        dest.writeString(this.tagLine);
        dest.writeString(this.summary);
        dest.writeString(this.subtitle);
        dest.writeInt(this.hasComments ? 1 : 0);
        dest.writeString(this.shareUrl);
        dest.writeString(this.pageToken);
        dest.writeInt(this.muted ? 1 : 0);
        dest.writeString(this.author);
        dest.writeString(this.contentUrl);
        dest.writeString(this.tagName);
        dest.writeString(this.tagId);
        dest.writeString(this.region);
        dest.writeInt(this.sticky ? 1 : 0);
        dest.writeInt(this.featured ? 1 : 0);
        dest.writeInt(this.displayed ? 1 : 0);
        dest.writeInt(this.reported ? 1 : 0);
        dest.writeString(this.pageTag);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.likes);
        dest.writeInt(this.shares);
        dest.writeString(this.category);
        dest.writeBundle(this.extras);
        dest.writeLong(this.lastSeen);
        dest.writeInt(this.sponsored ? 1 : 0);
        dest.writeString(this.publisher);
        dest.writeString(this.publishTime);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.hasVideo ? 1 : 0);
        dest.writeString(this.deepLink);
    }

    /**
     * Checks a different set of type numbers from isVideo, including the placeholder type 23.
     */
    public static boolean isVideoType(NewsItem item) {
        return item.type == 7
                || item.type == 24
                || item.type == 25
                || item.type == 8
                || item.type == 4
                || item.type == 17
                || item.type == 23;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public NewsItem createFromParcel(Parcel source) {
            return new NewsItem(source);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
}
