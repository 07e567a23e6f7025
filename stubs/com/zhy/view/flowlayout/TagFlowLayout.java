/*
 * Stand-in for com.zhy.view.flowlayout.TagFlowLayout (not served): a FlowLayout of tags made by
 * its adapter. Tapping a tag toggles its selection (shown through the view's selected/checked
 * state); the listener (a_2 = OnSelectListener) hears the selected positions after each change.
 * getSelectedList gives the selected positions, getSelectedItems the selected adapter items.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagFlowLayout extends FlowLayout {

    /** OnSelectListener: a(selected positions). */
    public interface a_2 {
        void a(Set<Integer> selectedPositions);
    }

    private final TreeSet<Integer> selected = new TreeSet<Integer>();
    private b_2 adapter;
    private a_2 selectListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(b_2 adapter) {
        this.adapter = adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            Object item = adapter.getItem(i);
            View tag = adapter.a(this, i, item);
            addView(tag);
            if (adapter.a(i, item)) {
                selected.add(i);
            }
            showSelected(tag, selected.contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position, v);
                }
            });
        }
    }

    public void setOnSelectListener(a_2 listener) {
        selectListener = listener;
    }

    public Set<Integer> getSelectedList() {
        return new TreeSet<Integer>(selected);
    }

    public List<Object> getSelectedItems() {
        List<Object> items = new ArrayList<Object>();
        if (adapter != null) {
            for (int position : selected) {
                items.add(adapter.getItem(position));
            }
        }
        return items;
    }

    private void toggle(int position, View tag) {
        // There is no limit on how many tags can be selected. The real TagFlowLayout reads a
        // max_select attribute that can cap the count.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        showSelected(tag, selected.contains(position));
        if (selectListener != null) {
            selectListener.a(getSelectedList());
        }
    }

    private static void showSelected(View tag, boolean isSelected) {
        tag.setSelected(isSelected);
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(isSelected);
        }
    }
}
