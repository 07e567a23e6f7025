/*
 * Stand-in for the sticky-headers library's StickyHeadersDecoration (not served): an item
 * decoration that leaves room above the first item of each header group and draws the group's
 * header there; the header of the group at the top stays pinned to the top of the list until the
 * next group's header pushes it up. Works on a plain RecyclerView and on an XRecyclerView (whose
 * refresh header and load-more footer get no header).
 */
package com.sticky.headers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.irecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeadersAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<Long, RecyclerView.ViewHolder>();

    public StickyHeadersDecoration(StickyHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** The position of the child in the app's adapter, or NO_POSITION. */
    private static int itemPosition(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position != RecyclerView.NO_POSITION && parent instanceof XRecyclerView) {
            position = ((XRecyclerView) parent).toItemPosition(position);
        }
        return position;
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /** The header view for the item at this position, bound and laid out to the list's width. */
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headers.put(id, holder);
        }
        adapter.onBindHeaderViewHolder(holder, position);
        View view = holder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                View.MeasureSpec.EXACTLY);
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = itemPosition(parent, view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.set(0, header(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = itemPosition(parent, child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int childTop = child.getTop();
            if (!pinned) {
                // the group at the top: its header is pinned, pushed up by the next group's header
                pinned = true;
                View header = header(parent, position);
                int top = Math.max(parent.getPaddingTop(), childTop - header.getHeight());
                int nextStart = nextGroupTop(parent, i, position);
                if (nextStart != Integer.MIN_VALUE) {
                    top = Math.min(top, nextStart - header.getHeight());
                }
                draw(canvas, header, left, top);
            } else if (startsGroup(position)) {
                View header = header(parent, position);
                draw(canvas, header, left, childTop - header.getHeight());
            }
        }
    }

    /** Top of the header of the next group below the child at index, or MIN_VALUE if none shows. */
    private int nextGroupTop(RecyclerView parent, int index, int position) {
        long id = adapter.getHeaderId(position);
        for (int j = index + 1; j < parent.getChildCount(); j++) {
            View next = parent.getChildAt(j);
            int nextPosition = itemPosition(parent, next);
            if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != id) {
                return next.getTop() - header(parent, nextPosition).getHeight();
            }
        }
        return Integer.MIN_VALUE;
    }

    private static void draw(Canvas canvas, View header, int left, int top) {
        canvas.save();
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restore();
    }
}
