/*
 * A LinearLayout that builds its children from an ElectionAdapter. The adapter holds a copy of a
 * candidate list, and a subclass supplies one view per position. setAdapter appends those views in
 * position order.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvalin.mvp.ui.elections.model.Candidate;

import java.util.ArrayList;
import java.util.List;

public class ElectionLayout extends LinearLayout {
    private ElectionAdapter adapter;

    public ElectionLayout(Context context) {
        this(context, null);
    }

    public ElectionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void populateViews() {
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.createView(this, i));
        }
    }

    public void setAdapter(ElectionAdapter adapter) {
        this.adapter = adapter;
        // Views are built only once. An empty adapter adds nothing, and if the layout already has
        // children, a later adapter is stored but no views are rebuilt.
        if(adapter.getCount()!=0){
        	if (getChildCount() <= 0)
        		populateViews();
        }
    }

    public static abstract class ElectionAdapter {
        /**
         * Items are copied from the constructor's list, so later changes to that list do not reach
         * the adapter. getItem casts each element to Candidate, so any other type throws
         * ClassCastException.
         */
        private List items = new ArrayList<Candidate>();

        public ElectionAdapter(List list) {
            items.addAll(list);
        }

        public int getCount() {
            return items.size();
        }

        public Candidate getItem(int position) {
            return (Candidate) items.get(position);
        }

        protected abstract View createView(ViewGroup parent, int position);
    }
}
