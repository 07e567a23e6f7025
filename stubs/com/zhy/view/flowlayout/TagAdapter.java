/*
 * Stand-in for com.zhy.view.flowlayout.TagAdapter (not served): the typed form of the tag adapter
 * (b_2) with getView and setSelected (whether a tag starts selected).
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> extends b_2 {

    public TagAdapter(List<T> items) {
        super(items);
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public boolean setSelected(int position, T item) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View a(FlowLayout parent, int position, Object item) {
        return getView(parent, position, (T) item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean a(int position, Object item) {
        return setSelected(position, (T) item);
    }
}
