/*
 * Represents a channel entry that sorts by its order value, equals by name, and travels between
 * Android components as a Parcelable. Both compareTo and compareByOrder go through
 * compareIntegers, which treats a null order as 0.
 */
package com.belvalin.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelItem implements Parcelable, Comparable {

    public String id;
    public String name;
    public Integer order;
    public boolean selected;

    public String key;

    public int compareByOrder(ChannelItem other) {
        return compareIntegers(order, other.order);
    }

    /**
     * Returns -1, 0 or 1 for ascending order, with null taken as 0; for example null against 3
     * gives -1, and null against null gives 0.
     */
    public int compareIntegers(Integer lhs, Integer rhs) {
        if (lhs == null) {
            lhs = 0;
        }
        if (rhs == null) {
            rhs = 0;
        }
        if (lhs < rhs) {
            return -1;
        } else if (lhs.equals(rhs)) {
            return 0;
        } else {
            return 1;
        }
    }

    public ChannelItem() {
    }

    /**
     * The key is set to the id here, so items built this way have matching key and id.
     */
    public ChannelItem(String id, String name, int priority, boolean selected) {
        this.id = id;
        this.name = name;
        this.key = id;
        this.order = priority;
        this.selected = selected;
    }

    /**
     * Only name counts, so two items with different ids but the same name are equal; hashCode
     * matches this by hashing name alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelItem that = (ChannelItem) o;

        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + name + ", selected="
                + selected + "]";
    }

    @Override
    public int compareTo(Object another) {
        ChannelItem item = (ChannelItem) another;
        return compareByOrder(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // A null order is written as 0, so after a round trip order is never null.
        dest.writeInt(this.order != null ? this.order : 0);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeString(this.key);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected ChannelItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.order = in.readInt();
        this.selected = in.readInt() == 1;
        this.key = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
}
