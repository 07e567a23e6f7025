package com.belvalin.beans.push;

import android.os.Parcel;

/**
 * What every push carries. Subclasses parcel these fields themselves, after calling
 * writeToParcel / PushItem(Parcel), which add nothing of their own.
 */
public class PushItem {
    public boolean read;
    public boolean shown;
    public String pushId;
    public String title;
    public String content;
    public String contentType;
    public String imageUrl;

    public PushItem() {
    }

    /**
     * Reads nothing, so subclasses must read every field, including these, in the order they write
     * them.
     */
    protected PushItem(Parcel in) {
    }

    /**
     * Writes nothing; subclasses write these fields themselves.
     */
    public void writeToParcel(Parcel dest, int flags) {
    }
}
