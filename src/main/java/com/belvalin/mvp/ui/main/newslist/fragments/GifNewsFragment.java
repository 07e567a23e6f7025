/*
 * A news list that auto-plays gif items. initRecyclerView swaps in a VideoAwareNewsAdapter and
 * feeds scroll events to a ListViewItemActiveCalculator, which recalculates the active item when
 * scrolling goes idle. It also inflates a GifAutoPlayLayout from a stub; the layout is shown on
 * resume and hidden on a level-0 event. After a refresh or a load-more, delayed tasks on the
 * inherited handler start gif playback or reset the active item. Pending callbacks are flushed on
 * pause, on view destruction and when the page becomes hidden.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.design.widget.GifAutoPlayLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.belvalin.event.LevelHolder;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.PendingCallbacks;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.newslist.adapter.VideoAwareNewsAdapter;
import com.belvalin.ui.newslist.holders.GifNewsHolder;
import com.dalriro.autoplay.calculator.ListViewItemActiveCalculator;
import com.dalriro.tracking.scroll.LinearLayoutScrollCalculator;

public class GifNewsFragment extends NewsListFragment {

    /**
     * Last state from onScrollStateChanged; onScrolled gets no state, so it forwards this stored
     * value instead.
     */
    private int scrollState;

    GifAutoPlayLayout autoPlayLayout;
    ViewStub autoPlayStub;
    /**
     * Picks the active visible item, using the adapter and a scroll calculator over the linear
     * layout manager.
     */
    private ListViewItemActiveCalculator videoController;

    @Override
    protected NewsItemAdapter createAdapter() {
        // Returns whatever the adapter field holds; the VideoAwareNewsAdapter itself is assigned
        // in initRecyclerView.
        return adapter;
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
        // Built after super.initRecyclerView, so the adapter gets the list that the parent set up.
        adapter = new VideoAwareNewsAdapter(recyclerView);
        // The layout manager must be a LinearLayoutManager, or this cast throws
        // ClassCastException.
        videoController = new ListViewItemActiveCalculator((VideoAwareNewsAdapter)adapter,
                new LinearLayoutScrollCalculator((LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // On an empty list, idle recalculation is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                    videoController.onScrollIdle();
                }
            }

            /**
             * Callback method to be invoked when the RecyclerView has been scrolled. This will be
             * called after the scroll has completed.
             * <p>
             * This callback will also be called if visible item range changes after a layout
             * calculation. In that case, dx and dy will be 0.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For layout passes (dx and dy both 0), this still forwards the last stored state,
                // which is 0 (idle) until a scroll has happened.
                videoController.onScrollStateChanged(scrollState);
            }
        });
        autoPlayStub = (ViewStub) rootView.findViewById(R.id.m_);
        // Inflating replaces the stub in the new root view; autoPlayLayout stays null until this
        // line runs.
        autoPlayLayout = (GifAutoPlayLayout) autoPlayStub.inflate();
    }


    /**
     * Item events are ignored in this list.
     */
    @Override
    protected void onItemEvent(NewsItemRequest request, int position) {
    }

    @Override
    public void onLoadMoreComplete() {
        super.onLoadMoreComplete();
        // Resets the active item 100 ms after the base load-more handling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postResetEvent();
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        // Flushed before the parent tears down the view.
        PendingCallbacks.flushCallbacks();
        super.onDestroyView();
    }

    public void onEvent(String event) {
        // Playback is attempted only when the list has items, the activity is not finishing and no
        // callbacks are pending.
        if (adapter.getItemCount() >= 1 && !getActivity().isFinishing() && !PendingCallbacks.hasCallbacks()) {
            attachPresenterDelayed();
        }
    }

    public void onEventMainThread(LevelHolder holder) {
        // Only level 0 has an effect: it hides the auto-play layout. Every other level is ignored.
        switch (holder.level) {
            case 0:
                if (autoPlayLayout != null) {
                    autoPlayLayout.hide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        PendingCallbacks.flushCallbacks();
        super.onPause();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                attachPresenterDelayed();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoPlayLayout != null) {
            // Shows the auto-play layout 500 ms after resume; the null check covers a stub that
            // has not been inflated.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoPlayLayout.show();
                }
            }, 500);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (adapter != null) {
            // While hidden, pending callbacks are flushed, but only once an adapter exists.
            if (!isVisibleToUser && PendingCallbacks.hasCallbacks()) {
                PendingCallbacks.flushCallbacks();
            }
        }
        if (!isVisibleToUser) {
            // Passing null removes every pending runnable and message on the handler, including
            // the delayed show, reset and playback tasks posted here.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void attachPresenterDelayed() {
        if (showNoData()) {
            // Any exception from the child lookup is caught and printed, for example when fewer
            // than two children are laid out.
            try {
                // Only the second visible child is checked for a gif holder.
                View gifItemView = recyclerView.getChildAt(1);
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(gifItemView);
                if (vh != null && vh instanceof GifNewsHolder) {
                    ((GifNewsHolder) vh).startPlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postResetEvent() {
        try {
            // A settling state followed by idle makes the active item get recalculated.
            videoController.onScrollStateChanged(RecyclerView.SCROLL_STATE_SETTLING);
            videoController.onScrollIdle();
        } catch (Exception e) {
            // Calculator failures are printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the list is non-empty, the activity is attached and not finishing,
     * and GifNewsHolder.shouldAutoPlay() agrees; otherwise it returns false.
     */
    private boolean showNoData() {
        return adapter.getItemCount() >= 1 && getActivity() != null && !getActivity().isFinishing()
                ? GifNewsHolder.shouldAutoPlay() : false;
    }

    @Override
    public void showGifOrList(int showWhat) {
        // 0 hides the auto-play layout and shows the go-to-top button; any other value does the
        // reverse.
        if (showWhat == 0) {
            autoPlayLayout.setVisibility(View.GONE);
            gotoTopButton.show();
        }
        else {
            gotoTopButton.setVisibility(View.GONE);
            autoPlayLayout.show();
        }
    }
}
