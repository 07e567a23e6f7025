/*
 * Represents a media source entry with its latest article and subscription state, and travels
 * between components as a Parcelable. equals and hashCode use the same five fields, so
 * subscription, visibility, type, icon, link, description and sortOrder do not affect equality.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsMedia implements Parcelable {

    public String id;
    public String name;
    public String title;
    public String iconUrl;
    public String link;
    public String description;
    public boolean subscribed;
    public boolean hidden;
    public int mediaType;
    public String time;
    public String articleTitle;
    public int sortOrder;

    public NewsMedia() {
    }

    /**
     * Returns an entry with mediaType 3 and every other field at its default.
     */
    public static NewsMedia createDefault() {
        NewsMedia mediaItem = new NewsMedia();
        mediaItem.mediaType = 3;
        return mediaItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two entries are equal only when id, name, title, time and articleTitle all match, with null
     * matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsMedia mediaItem = (NewsMedia) o;

        if (id != null ? !id.equals(mediaItem.id) : mediaItem.id != null) return false;
        if (name != null ? !name.equals(mediaItem.name) : mediaItem.name != null) return false;
        if (time != null ? !time.equals(mediaItem.time) : mediaItem.time != null) return false;
        if (articleTitle != null ? !articleTitle.equals(mediaItem.articleTitle) : mediaItem.articleTitle != null)
            return false;
        return !(title != null ? !title.equals(mediaItem.title) : mediaItem.title != null);

    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, so equal entries hash
     * alike; the field order differs from equals, but that does not change the result.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (articleTitle != null ? articleTitle.hashCode() : 0);
        return result;
    }

    /**
     * Lists most fields for logging but leaves out link, hidden, mediaType and sortOrder.
     */
    @Override
    public String toString() {
        return "NewsMedia{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", desc='" + description + '\'' +
                ", subscribed=" + subscribed +
                "', time=" + time + '\'' +
                ", articleTitle=" + articleTitle + '\'' +
                '}';
    }

    /**
     * Booleans go out as 1 or 0 and come back true only for 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
        dest.writeString(this.link);
        dest.writeString(this.description);
        dest.writeInt(this.subscribed ? 1 : 0);
        dest.writeInt(this.hidden ? 1 : 0);
        dest.writeInt(this.mediaType);
        dest.writeString(this.time);
        dest.writeString(this.articleTitle);
        dest.writeInt(this.sortOrder);
    }

    /**
     * Reads in exactly the order writeToParcel writes; both sides must change together, or every
     * later field shifts.
     */
    protected NewsMedia(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.iconUrl = in.readString();
        this.link = in.readString();
        this.description = in.readString();
        this.subscribed = in.readInt() == 1;
        this.hidden = in.readInt() == 1;
        this.mediaType = in.readInt();
        this.time = in.readString();
        this.articleTitle = in.readString();
        this.sortOrder = in.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public NewsMedia createFromParcel(Parcel source) {
            return new NewsMedia(source);
        }

        @Override
        public NewsMedia[] newArray(int size) {
            return new NewsMedia[size];
        }
    };
}
