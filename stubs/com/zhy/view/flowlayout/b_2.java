/*
 * Stand-in for com.zhy.view.flowlayout's TagAdapter (not served) under its obfuscated name b_2:
 * holds the tag items; a(FlowLayout, int, Object) = getView makes the view of one tag and
 * a(int, Object) = setSelected tells whether that tag starts selected.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's tag adapter, this stub has no data-changed notice, so nothing here can
 * report that the item list has changed.
 */
public abstract class b_2 {
    private final List<?> items;

    public b_2(List<?> items) {
        this.items = items != null ? items : new ArrayList<Object>();
    }

    int getCount() {
        return items.size();
    }

    Object getItem(int position) {
        return items.get(position);
    }

    public abstract View a(FlowLayout parent, int position, Object item);

    public boolean a(int position, Object item) {
        return false;
    }
}
