/*
 * Describes one image by url, size and local file, and derives its file extension from the local
 * path so callers can tell GIFs apart. setLocalPath is the only way to change localPath, and it
 * keeps extension in step with it. An image can hold another ImageItem as its thumbnail, which the
 * parcel writes recursively.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Equality covers url, size, localPath and extension, and the parcel carries those along with
 * thumbnail and caption.
 */
public class ImageItem implements Parcelable {
    public String url = "";
    public int width;
    public int height;
    public ImageItem thumbnail;
    public String caption = "";
    private String localPath = "";
    public String extension = "jpg";

    /**
     * Returns the text after the last dot, so "cache/a.gif" gives "gif"; a path with no dot comes
     * back whole, because lastIndexOf gives -1 and the substring starts at 0. An empty or null
     * path falls back to "jpg".
     */
    private static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "jpg";
        }

        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    public void setLocalPath(String path) {
        localPath = path;
        extension = getExtension(path);
    }

    /**
     * Compares case-sensitively, so an extension of "GIF" is not treated as a GIF.
     */
    public boolean isGif() {
        return extension.equals("gif");
    }

    public String getLocalPath() {
        return localPath;
    }

    public ImageItem() {
    }

    public ImageItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (width != imageItem.width) return false;
        if (height != imageItem.height) return false;
        if (url != null ? !url.equals(imageItem.url) : imageItem.url != null) return false;
        if (localPath != null ? !localPath.equals(imageItem.localPath) : imageItem.localPath != null)
            return false;
        return !(extension != null ? !extension.equals(imageItem.extension) : imageItem.extension != null);

    }

    /**
     * Hashes the same five fields that equals compares, so equal items share a hash.
     */
    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        result = 31 * result + (extension != null ? extension.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // A null thumbnail is written as a null parcelable and read back as null.
        dest.writeParcelable(this.thumbnail, 0);
        dest.writeString(this.caption);
        dest.writeString(this.localPath);
        dest.writeString(this.extension);
    }

    /**
     * Reads in exactly the order writeToParcel writes, and uses this class's loader to rebuild the
     * nested thumbnail.
     */
    protected ImageItem(Parcel in) {
        this.url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.thumbnail = in.readParcelable(getClass().getClassLoader());
        this.caption = in.readString();
        this.localPath = in.readString();
        this.extension = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
