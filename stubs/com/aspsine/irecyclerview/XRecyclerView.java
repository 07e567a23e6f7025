/*
 * Stand-in for the patched IRecyclerView, com.aspsine.irecyclerview.XRecyclerView (not served):
 * a RecyclerView that wraps its adapter with a pull-to-refresh header (adapter position 0) and a
 * load-more footer (last position). Pulling down at the top stretches the header; letting go past
 * the header's height starts a refresh. Scrolling to the end starts a load-more and shows the
 * footer. Listeners are taken under each name the app uses. Obfuscated members: w() = isRefreshing,
 * t() = can refresh (refresh enabled), u() = stop a running load-more, v() = load-more complete.
 */
package com.aspsine.irecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aspsine.irecyclerview.listener.OnRefreshListener;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    private FrameLayout refreshHeaderContainer;
    private FrameLayout loadMoreFooterContainer;
    private View refreshHeaderView;
    private View loadMoreFooterView;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    private OnRefreshListener refreshListener;
    private com.aspsine.irecyclerview.d.b_2 refreshCallback;
    private com.aspsine.irecyclerview.d.OnLoadMoreListener loadMoreListener;
    private com.aspsine.irecyclerview.d.a_2 loadMoreCallback;

    private WrapperAdapter wrapperAdapter;
    private ValueAnimator headerAnimator;
    private float lastTouchY;
    private float pulledHeight;
    private boolean pulling;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(
                new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapperAdapter != null) {
            wrapperAdapter.release();
        }
        wrapperAdapter = adapter == null ? null : new WrapperAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    /**
     * The position in the app's adapter of the item at this adapter position of the list, or
     * NO_POSITION for the refresh header and load-more footer (used by sticky-header decorations).
     */
    public int toItemPosition(int adapterPosition) {
        if (wrapperAdapter == null || adapterPosition <= 0
                || adapterPosition >= wrapperAdapter.getItemCount() - 1) {
            return NO_POSITION;
        }
        return adapterPosition - 1;
    }

    /** Public here: the app shows the list's scroll bars from outside. */
    @Override
    public boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setRefreshHeaderView(View view) {
        refreshHeaderContainer.removeAllViews();
        refreshHeaderView = view;
        if (view != null) {
            refreshHeaderContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
    }

    public void setLoadMoreFooterView(View view) {
        loadMoreFooterContainer.removeAllViews();
        loadMoreFooterView = view;
        if (view != null) {
            loadMoreFooterContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        refreshCallback = null;
    }

    public void setOnRefreshListener(com.aspsine.irecyclerview.d.b_2 listener) {
        refreshCallback = listener;
        refreshListener = null;
    }

    public void setOnLoadMoreListener(com.aspsine.irecyclerview.d.OnLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreCallback = null;
    }

    public void setOnLoadMoreListener(com.aspsine.irecyclerview.d.a_2 listener) {
        loadMoreCallback = listener;
        loadMoreListener = null;
    }

    /**
     * true shows the header and, unless a refresh is already running (or refresh is disabled),
     * starts one; false ends the refresh and hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (this.refreshing || !refreshEnabled) {
                return;
            }
            startRefresh();
        } else {
            this.refreshing = false;
            animateHeaderTo(0);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** isRefreshing */
    public boolean w() {
        return refreshing;
    }

    /** Whether a refresh may be started. */
    public boolean t() {
        return refreshEnabled;
    }

    /** Stops a running load-more and hides the footer. */
    public void u() {
        finishLoadMore();
    }

    /** The load-more finished: hides the footer so the next one can start. */
    public void v() {
        finishLoadMore();
    }

    private void startRefresh() {
        refreshing = true;
        animateHeaderTo(refreshHeight());
        post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    return;
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else if (refreshCallback != null) {
                    refreshCallback.a();
                }
            }
        });
    }

    private boolean isLoadingMore() {
        // The app may end a load-more by setting the footer's status to GONE itself.
        if (loadingMore && loadMoreFooterView instanceof com.aspsine.irecyclerview.c.a_2
                && loadMoreFooterView.getVisibility() != VISIBLE) {
            loadingMore = false;
        }
        return loadingMore;
    }

    private void startLoadMore() {
        loadingMore = true;
        if (loadMoreFooterView instanceof com.aspsine.irecyclerview.c.a_2) {
            ((com.aspsine.irecyclerview.c.a_2) loadMoreFooterView)
                    .setStatus(com.aspsine.irecyclerview.c.a_2.a_3.LOADING);
            scrollToPosition(wrapperAdapter.getItemCount() - 1);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        } else if (loadMoreCallback != null) {
            loadMoreCallback.a();
        }
    }

    private void finishLoadMore() {
        loadingMore = false;
        if (loadMoreFooterView instanceof com.aspsine.irecyclerview.c.a_2) {
            ((com.aspsine.irecyclerview.c.a_2) loadMoreFooterView)
                    .setStatus(com.aspsine.irecyclerview.c.a_2.a_3.GONE);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && loadMoreEnabled && !refreshing && !isLoadingMore() && wrapperAdapter != null
                && wrapperAdapter.inner.getItemCount() > 0 && atEnd()
                && (loadMoreListener != null || loadMoreCallback != null)) {
            startLoadMore();
        }
    }

    /** Whether the load-more footer (the last position) has been laid out, i.e. the end shows. */
    private boolean atEnd() {
        return findViewHolderForAdapterPosition(wrapperAdapter.getItemCount() - 1) != null;
    }

    /** Whether the refresh header (position 0) shows in full at the top. */
    private boolean atTop() {
        ViewHolder header = findViewHolderForAdapterPosition(0);
        return header != null && header.itemView.getTop() >= getPaddingTop();
    }

    private boolean canPull() {
        return refreshEnabled && !refreshing && refreshHeaderView != null && wrapperAdapter != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = e.getY();
            pulling = false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!canPull()) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = e.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = e.getY();
                float dy = (y - lastTouchY) / 2f;
                lastTouchY = y;
                if (atTop() && (dy > 0 || pulledHeight > 0)) {
                    if (!pulling) {
                        pulling = true;
                        pulledHeight = headerHeight();
                    }
                    pulledHeight = Math.max(0f, pulledHeight + dy);
                    setHeaderHeight((int) pulledHeight);
                    if (pulledHeight > 0) {
                        return true;
                    }
                }
                if (pulling) {
                    // back to plain scrolling: restart the list's own drag from here
                    pulling = false;
                    MotionEvent down = MotionEvent.obtain(e);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(down);
                    down.recycle();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                pulledHeight = 0;
                if (headerHeight() > 0) {
                    if (headerHeight() >= refreshHeight()) {
                        startRefresh();
                    } else {
                        animateHeaderTo(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private int refreshHeight() {
        int height = 0;
        if (refreshHeaderView != null) {
            int width = getWidth();
            refreshHeaderView.measure(
                    MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = refreshHeaderView.getMeasuredHeight();
        }
        if (height <= 0) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
        }
        return height;
    }

    private int headerHeight() {
        return refreshHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeaderContainer.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            refreshHeaderContainer.setLayoutParams(params);
        }
    }

    private void animateHeaderTo(int height) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
        int from = headerHeight();
        if (from == height) {
            return;
        }
        if (refreshHeaderContainer.getParent() == null) {
            setHeaderHeight(height);
            return;
        }
        headerAnimator = ValueAnimator.ofInt(from, height);
        headerAnimator.setDuration(200);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (headerAnimator != null) {
            headerAnimator.end();
            headerAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    /** Puts the refresh header before and the load-more footer after the app's items. */
    @SuppressWarnings("unchecked")
    private final class WrapperAdapter extends Adapter<ViewHolder> {
        private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
        private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

        final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        };

        WrapperAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private boolean isOwn(ViewHolder holder) {
            return holder.itemView == refreshHeaderContainer || holder.itemView == loadMoreFooterContainer;
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (position == 0) {
                return Long.MIN_VALUE;
            }
            if (position == getItemCount() - 1) {
                return Long.MIN_VALUE + 1;
            }
            return inner.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new ViewHolder(refreshHeaderContainer) {
                };
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new ViewHolder(loadMoreFooterContainer) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isOwn(holder)) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isOwn(holder)) {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isOwn(holder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return isOwn(holder) ? super.onFailedToRecycleView(holder) : inner.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!isOwn(holder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isOwn(holder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
