/*
 * Extends the load-more list with a floating panel that moves down the right edge like a scrollbar
 * thumb, placed from an estimated scroll position. The panel is never added as a child. It is
 * measured in `onMeasure`, placed in `onLayout` and `onScroll`, and drawn by hand in
 * `dispatchDraw`. `onScroll` caches item heights by adapter position, keeps a running pixel offset
 * and maps it onto the panel's track. Each time the framework wakes its scroll bars the panel is
 * shown, and the handler runnable starts its hide animation after the fade delay. The view also
 * records touch-up points and counts idle scroll states.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollBarListView extends LoadMoreListView
{
	private View	scrollBarPanel			= null;
	/**
	 * Top edge of the panel in list coordinates, set by `onScroll` and read by
	 * `layoutScrollBarPanel`.
	 */
	private int		panelTop				= 0;
	/**
	 * Measured panel height, read on the first `onScroll` where it is still 0.
	 */
	private int		panelHeight;
	/**
	 * Estimated number of pixels the list content has scrolled past its top.
	 */
	private int		thumbOffset;
	/**
	 * Length of the thumb's travel: the list height minus the panel height. It is set once, while
	 * still 0.
	 */
	private int		maxThumbOffset;
	private int		scrollRange;
	/**
	 * Sum of the heights of items scrolled past, kept up to date step by step as the first visible
	 * position changes.
	 */
	private int		accumulatedOffset;

	/**
	 * Number of times scrolling has come to rest, exposed through `getScrollTime`.
	 */
	private int		scrollTime;

	/**
	 * Static, so every new instance overwrites it with 106dp in pixels. It serves as a guessed
	 * per-item height when only two heights are cached.
	 */
	private static int			minThumbWidth	= 0;
	private Animation showAnimation = null;
	private Animation hideAnimation = null;

	/**
	 * Bound to the thread that builds the view; it only runs the hide step.
	 */
	private final Handler	handler			= new Handler();			// handler
																	// for
																	// scrollbars
	private final Runnable	hideRunnable	= new Runnable()
											{
												@Override
												public void run()
												{
													// With no hide animation the panel stays visible.
													// The animation's end listener is what sets it to
													// GONE.
													if (hideAnimation != null)
														scrollBarPanel.startAnimation(hideAnimation);
												}
											};

	/**
	 * Height of the item that was first visible at the last update. It starts at -1 and is clamped
	 * to 0 before use.
	 */
	private int				firstItemHeight	= -1;
	
	/**
	 * Each ACTION_UP appends its point in this view's coordinates. The getter returns this same
	 * list.
	 */
	private List<Point> touchUpRecords = new ArrayList<Point>();
	/**
	 * Last known height for each adapter position that has been visible.
	 */
	private SparseIntArray itemHeights = new SparseIntArray();
	/**
	 * First visible position seen by the previous `onScroll`; it starts at 0.
	 */
	private int lastFirstVisible;
	
	public ScrollBarListView(Context context) {
		this(context, null);
	}

	public ScrollBarListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}
	
	public ScrollBarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minThumbWidth = DeviceUtils.dpToPx(context, 106.0F);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				com.belvalin.AppAttrs.StyleableIds.ScrollBarListView);
		
		// Index 0 holds the panel layout; -1 means no panel is declared.
		int scrollBarPanelId = typedArray.getResourceId(0, -1);
		int showAnimationId = 
				typedArray.getResourceId(1, R.anim.a3);
		int hideAnimationId = 
				typedArray.getResourceId(2, R.anim.a4);
		typedArray.recycle();
		
		// When no panel is declared, every panel step below is skipped until a setter supplies
		// one.
		if (scrollBarPanelId != -1) {
			setScrollBarPanel(scrollBarPanelId);
		}
		
		int fadeDuration = ViewConfiguration.getScrollBarFadeDuration();
		// A zero resource id means no animation, so the field stays null.
		if (showAnimationId > 0)
		{
			showAnimation = AnimationUtils.loadAnimation(getContext(), showAnimationId);
		}
		
		if (hideAnimationId > 0)
		{
			hideAnimation = AnimationUtils.loadAnimation(getContext(), hideAnimationId);
			// The hide animation uses the system scrollbar fade duration, whatever its own
			// resource says.
			hideAnimation.setDuration(fadeDuration);	
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {

				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (scrollBarPanel != null)
						scrollBarPanel.setVisibility(View.GONE);
				}
				
			});
		}
	}
	
	/**
	 * Set the scroll bar panel.
	 */
	public void setScrollBarPanel(View scrollBarPanel) {
		this.scrollBarPanel = scrollBarPanel;
		// Starts hidden; `awakenScrollBars` makes it visible.
		this.scrollBarPanel.setVisibility(View.GONE);
		requestLayout();
	}

	/**
	 * Set the scroll bar panel by its layout resource id.
	 */
	public void setScrollBarPanel(int resId) {
		// Inflated with this list as the parent, for layout params only; `false` keeps it out of
		// the list's children.
		setScrollBarPanel(LayoutInflater.from(getContext()).inflate(resId, this,
				false));
	}

	private void layoutScrollBarPanel()
	{
		// Puts the panel's right edge against the system scrollbar, for example 1080 - 300 - 10 =
		// 770.
		int scrollBarPanelX = getMeasuredWidth() - scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
		
		scrollBarPanel.layout(scrollBarPanelX, panelTop, scrollBarPanelX + scrollBarPanel.getMeasuredWidth(),
				panelTop + panelHeight);
	}
	
	@Override
	protected boolean awakenScrollBars(int startFadeDelay, boolean invalidate)
	{
		boolean wasAwakenScrollBars = super.awakenScrollBars(startFadeDelay, invalidate);
		// The panel follows the framework: it appears only when the scroll bars really woke up.
		if (wasAwakenScrollBars) {
			if (scrollBarPanel != null)
			{
				// show
				if (scrollBarPanel.getVisibility() == View.GONE)
					{
						scrollBarPanel.setVisibility(View.VISIBLE);
						if (showAnimation != null)
							scrollBarPanel.startAnimation(showAnimation);
					}
					
					// Removing the pending hide first means steady scrolling keeps pushing the
					// hide back. The panel fades `startFadeDelay` ms after the last wake.
					handler.removeCallbacks(hideRunnable);
					handler.postAtTime(hideRunnable, AnimationUtils.currentAnimationTimeMillis()
							+ startFadeDelay);
			}	
		}
		return wasAwakenScrollBars;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if(scrollBarPanel != null && scrollBarPanel.getVisibility() == View.VISIBLE)
		{
			// The panel is not a child, so it is drawn by hand after the rows, which keeps it on
			// top.
			drawChild(canvas, scrollBarPanel, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// record where every touch is released
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only the release is recorded; down and move events pass through untouched.
			touchUpRecords.add(new Point((int)event.getX(), (int)event.getY()));
		}
		return super.dispatchTouchEvent(event);
	}
	
	public int getScrollTime() {
		return scrollTime;
	}

	public List<Point> getTouchUpRecords() {
		return touchUpRecords;
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// remove callback from dismiss scroll bar
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if(scrollBarPanel != null)
		{
			layoutScrollBarPanel();				
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (scrollBarPanel != null && getAdapter() != null)
		{
			// Measured against the list's own specs, and only once an adapter is set.
			measureChild(scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (scrollBarPanel != null && totalItemCount > 0)
		{
			int firstVisibleItemPosition = getFirstVisiblePosition();
			
			// Make an item height map that will be used to summarize the
			// current scrolled position
			int visibleItemIndex = 0;
			// `visibleItemIndex` turns the adapter position into a child index, and the cached
			// height is refreshed whenever it differs from the child's current height.
			for (int visibleItem = getFirstVisiblePosition(); 
					visibleItem <= getLastVisiblePosition(); 
					++visibleItem, ++visibleItemIndex) {
				if (itemHeights.indexOfKey(visibleItem) < 0 ||
						getChildAt(visibleItemIndex).getHeight() != itemHeights.get(visibleItem)) {
					itemHeights.put(visibleItem, getChildAt(visibleItemIndex).getHeight());
				}
			}
			
			View firstVisibleItemView = getChildAt(0);
			if (firstVisibleItemView != null) {
				// Scrolling forward adds the old first item's height plus every skipped item in
				// between. An uncached item uses the current first view's height as a guess. For
				// example, from 3 to 6 with items 4 and 5 at 100px and the old first item at
				// 120px, the offset grows by 320.
				if (lastFirstVisible < firstVisibleItemPosition) {
					// Take care if there is any visible item between 
					// lastFirstVisible and firstVisibleItemPosition - 1
					int extraHeight = 0;
					if (firstVisibleItemPosition - lastFirstVisible != 1) {
						for (int i=firstVisibleItemPosition - 1;
								i > lastFirstVisible;
								--i) {
							extraHeight += (itemHeights.indexOfKey(i) > 0 ? itemHeights.get(i) : firstVisibleItemView.getHeight());
						}
					}
					accumulatedOffset += extraHeight + firstItemHeight;
					firstItemHeight = firstVisibleItemView.getHeight();
				} else if (firstVisibleItemPosition < lastFirstVisible) {
					// Take care if there is any visible item between 
					// firstVisibleItemPosition and lastFirstVisible - 1
					int extraHeight = 0;
					if (lastFirstVisible - firstVisibleItemPosition != 1) {
						for (int i=lastFirstVisible - 1;
								i > firstVisibleItemPosition;
								--i) {
							extraHeight += (itemHeights.indexOfKey(i) > 0 ? itemHeights.get(i) : firstVisibleItemView.getHeight());
						}
					}
					// Scrolling back removes the skipped items and also the new first item, which
					// is visible again.
					accumulatedOffset -= extraHeight + firstVisibleItemView.getHeight();
					firstItemHeight = firstVisibleItemView.getHeight();
				} else if (firstVisibleItemPosition == 0) {
					firstItemHeight = firstVisibleItemView.getHeight();
					accumulatedOffset = 0;
				}
				
				if (firstItemHeight < 0)
					firstItemHeight = 0;
				// Adds how far the first view sits above the top, plus the dividers and top
				// padding. For example, offset 500, top -40, position 5, divider 2 and padding 0
				// give 550.
				thumbOffset = accumulatedOffset - firstVisibleItemView.getTop()
						+ firstVisibleItemPosition * getDividerHeight() + getPaddingTop();
				lastFirstVisible = firstVisibleItemPosition;
			}
			
			if (panelHeight == 0)
				panelHeight = scrollBarPanel.getMeasuredHeight();
			
			if (maxThumbOffset == 0)
			{
				maxThumbOffset = getMeasuredHeight() - panelHeight;
			}

			// Range estimate: height of item 0 plus the average of the other cached heights times
			// (total - 1), minus the list height. Example: 200 + 100 * 49 - 800 = 4300.
			int averageItemHeight = 0;
			int size = itemHeights.size();
			scrollRange = 0;
			if (size > 0) {
				int firstItemHeight = itemHeights.get(0);
				int i;
				// The average needs more than two cached heights. With fewer, the range is only
				// item 0's height (0 if it is not cached) minus the list height.
				if (size > 2) {
					int sumItemHeight = 0;
					int count = 0;
					for (i=0; i<size; ++i) {
						if (itemHeights.keyAt(i) != 0) {
							sumItemHeight += itemHeights.valueAt(i);
							++count;
						}
					}
					// Only entries with keys other than 0 count toward the average, because item 0
					// is added on its own below.
					averageItemHeight = sumItemHeight / count;
					scrollRange = averageItemHeight * (totalItemCount - 1);
				}
				scrollRange += firstItemHeight;
				scrollRange -= getMeasuredHeight();
			}
			
			// With exactly two heights cached and more items to come, each item is guessed at the
			// static minimum size.
			if (size == 2 && totalItemCount > size) {
				scrollRange += minThumbWidth * (totalItemCount-1);
			}
			
			if (scrollRange != 0) {
				// Scales the offset onto the panel's travel. For example, 550 * 600 / 4300 = 76 in
				// integer division. A zero range leaves the panel where it was.
				panelTop = thumbOffset * maxThumbOffset / scrollRange;
			}
			if (panelTop > maxThumbOffset) {
				panelTop = maxThumbOffset;
			}
			// Places the panel directly, without asking for a full layout pass.
			layoutScrollBarPanel();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		
		// Each return to idle counts as one finished scroll.
		if (scrollState == SCROLL_STATE_IDLE)
			++scrollTime;
	}
}
