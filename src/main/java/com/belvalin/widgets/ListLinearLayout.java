/*
 * Shows every row of a BaseAdapter as a child of this LinearLayout, with no scrolling of its own.
 * Setting an adapter attaches a data-set observer, and each change or invalidation rebuilds all
 * children from scratch, putting a 1 px divider between consecutive rows. The view last built for
 * each position is cached and passed back to getView as its convertView.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

public class ListLinearLayout extends LinearLayout {

    private BaseAdapter adapter;
    private final SparseArray recycledViews = new SparseArray();

    public ListLinearLayout(Context context) {
        super(context);
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter's observer is removed first so its later changes no longer rebuild this
        // layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(adapterObserver);
            // Notifying right away makes the observer build the children for the new adapter.
            this.adapter.notifyDataSetChanged();
        }
    }

    public static View createDivider(Context context, float leftMargin,
                                     float rightMargin) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        layoutParams.leftMargin = DeviceUtils.dpToPx(context, leftMargin);
        layoutParams.rightMargin = DeviceUtils.dpToPx(context, rightMargin);
        View result = new View(context);
        result.setId(R.id.lo);
        result.setLayoutParams(layoutParams);
        result.setBackgroundColor(Color.parseColor("#DCDCDC"));
        return result;
    }

    private void rebuildChildren() {
        if (adapter != null) {
            removeAllViews();
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                View recycleView = (View) recycledViews.get(i, null);
                View view = adapter.getView(i, recycleView, this);
                addView(view);
                // No divider after the last row: three rows give five children.
                if (i < count - 1) {
                    // 57 dp inset on the left, 15 dp on the right.
                    View divider = createDivider(getContext(), 57, 15);
                    addView(divider);
                }
                recycledViews.put(i, view);
            }
        }
    }

    DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            rebuildChildren();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the next rebuild passes null as convertView for every position.
        recycledViews.clear();
    }
}
