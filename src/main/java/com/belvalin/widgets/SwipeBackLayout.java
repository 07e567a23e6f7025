/*
 * Wraps an activity's content so that a rightward drag slides the content off screen and then
 * finishes the activity. `attachToActivity` moves the decor view's first child into this layout
 * and puts this layout into the decor view. `onInterceptTouchEvent` takes the gesture once the
 * finger moves right past the touch slop while staying vertically within it. It leaves the gesture
 * alone over a ViewPager not on page 0, when swiping is disabled, or when the edge strategy or
 * intercept listener asks for that. `onTouchEvent` scrolls the content and, on release, hands a
 * scroll to the Scroller. `computeScroll` then drives that scroll, reports progress and calls back
 * into the activity once a finishing scroll ends.
 */
package com.belvalin.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.belvalin.lite.R;
import com.belvalin.utils.Logger;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
	private static final String TAG = SwipeBackLayout.class.getSimpleName();

	/**
	 * Raw screen coordinates of the last ACTION_DOWN; all move distances are measured from here.
	 */
	private int downX;
	private int downY;
	/**
	 * Raw X of the previous event, used to compute the per-move scroll delta.
	 */
	private int lastRawX; // lastTouchX
	private int touchSlop;
	/**
	 * Width from the last changed layout; it is 0 until the first layout.
	 */
	private int layoutWidth;
	/**
	 * Taken from `contentView` on the first progress report and kept after that.
	 */
	private float contentWidth = 0;

	private boolean isSwiping;
	/**
	 * Read by `computeScroll` to decide whether the running scroll ends with a back press.
	 */
	private boolean isFinishing;

	private Drawable shadowDrawable;
	private View contentView;
	private Scroller scroller;
	/**
	 * Filled from the view hierarchy in `onLayout` and used to spot touches on a pager.
	 */
	private List<ViewPager> viewPagers = new LinkedList<ViewPager>();

	private OnSlideListener onSlideListener;
	private EdgeSwipeStrategy slideStrategy;
	InterceptListener interceptListener;
	private Activity activity;
	// 能否向右划页面返回
	private boolean disableSwipe = false;
	/**
	 * Returning true hands the event to FrameLayout's default interception instead of the swipe
	 * logic.
	 */
	public interface EdgeSwipeStrategy {
		public boolean fromEdgeSwipeBack(MotionEvent e);
	}

	/**
	 * Returning true keeps the event for the children; the swipe tracking is skipped.
	 */
	public interface InterceptListener {
		public boolean intercept(MotionEvent e);
	}


	/**
	 * Progress is the absolute scroll X divided by the content width, so it is 0 at rest.
	 */
	public interface OnSlideListener {
		public void onSlide(float slideProgress);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movement within this slop counts as no movement.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
		shadowDrawable = getResources().getDrawable(R.drawable.jy);
		// Alpha 150 of 255, so the shadow is partly transparent.
		shadowDrawable.setAlpha(150);
	}

	private ViewPager findTouchedViewPager(List<ViewPager> viewPagers, MotionEvent event) {
		// Returns the first pager whose hit rect contains the event point, or null when the list
		// is empty or no pager matches.
		if (viewPagers != null && viewPagers.size() != 0) {
			ViewPager touchedViewPager = null;
			Rect rect = new Rect();
			for (ViewPager viewPager : viewPagers) {
				viewPager.getHitRect(rect);
				if (rect.contains((int)event.getX(), (int)event.getY())) {
					touchedViewPager = viewPager;
					break;
				}
			}
			return touchedViewPager;
		} else {
			return null;
		}		
	}

	// collect all viewpagers
	private void collectViewPagers(List<ViewPager> viewPagers, ViewGroup parent) {
		// Recurses into every ViewGroup except ViewPagers, so pagers nested inside a pager are not
		// collected.
		int childCount = parent.getChildCount();

		ViewGroup childContainer;
		View childView;
		for (int i = 0; i < childCount; i++)	{
			childView = parent.getChildAt(i);
			if (childView instanceof ViewPager) {
				viewPagers.add((ViewPager)childView);
			} else if (childView instanceof ViewGroup) {
				childContainer = (ViewGroup) childView;
				collectViewPagers(viewPagers, childContainer);
			}
		}
	}

	private boolean isEdgeSwipe(MotionEvent e) {
		// With no strategy set, no touch counts as an edge swipe.
		return slideStrategy == null ? false : slideStrategy.fromEdgeSwipeBack(e);
	}

	private void scrollBack() {
		int scrollX = contentView.getScrollX();
		// Scrolls by minus the current scroll, back to 0, over 350ms.
		scroller.startScroll(contentView.getScrollX(), 0, -scrollX, 0, 350);
		postInvalidate();
	}

	private void notifySlideProgress() {
		if (contentWidth == 0) {
			contentWidth = contentView.getWidth();
		}
		float slideWidth = Math.abs(contentView.getScrollX());
		float slideProgress = slideWidth / contentWidth;
		if (onSlideListener != null) {
			onSlideListener.onSlide(slideProgress);
		}
	}

	private void setContentView(View view) {
		// Takes the parent of the moved content. After `attachToActivity` that parent is this
		// layout, so scrolling `contentView` moves its children.
		contentView = (View)view.getParent();
	}

	/**
	 * 切换为finish状态，并且平滑回弹至结束界面
	 */
	public void scrollToFinish() {
		isFinishing = true;
		int scrollX = contentView.getScrollX();
		// Stops one pixel short of a full width. For example, scrollX -300 with width 1080 gives
		// dx -779, which ends at -1079.
		int dx = -(scrollX + layoutWidth) + 1;
		scroller.startScroll(contentView.getScrollX(), 0, dx, 0, 350);
		postInvalidate();
	}

	public void attachToActivity(Activity activity) {
		this.activity = activity;
		// get window background
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
				android.R.attr.windowBackground
		});
		// 0 when the theme gives no window background.
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup parentView = (ViewGroup)activity.getWindow().getDecorView();

		ViewGroup content = (ViewGroup)parentView.getChildAt(0);
		// The moved content draws the theme's window background itself as it slides.
		content.setBackgroundResource(background);

		// The content must leave the decor view before it can be added here, because a view can
		// have only one parent.
		parentView.removeView(content);
		addView(content);
		setContentView(content);
		parentView.addView(this);
	}

	//invoke from android.view.View.java
	@Override
	public void computeScroll() {
		// Runs on every frame while the Scroller is active; each step redraws and reports
		// progress.
		if(scroller.computeScrollOffset()) {
			contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			notifySlideProgress();
			// The back press happens only after a finishing scroll has run to its end.
			if(scroller.isFinished() && isFinishing){
				// activity  onback
				activity.onBackPressed();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		//shadow box while swipe back
		if (shadowDrawable != null && contentView != null) {
			// The shadow strip ends at `contentView`'s left edge, so it trails the content's left
			// side.
			int offset = contentView.getLeft() - shadowDrawable.getIntrinsicWidth();
			int left = offset;
			int right = offset + shadowDrawable.getIntrinsicWidth();
			int top = contentView.getTop();
			int bottom = contentView.getBottom();
			shadowDrawable.setBounds(left, top, right, bottom);
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;

		ViewPager touchedViewPager;
		// `&&` binds tighter than `||`, so the pager check needs a match that is off page 0. Any
		// of the three conditions then falls back to default interception.
		if ((touchedViewPager = findTouchedViewPager(viewPagers, ev)) != null &&
				touchedViewPager.getCurrentItem() != 0
				|| disableSwipe
				|| isEdgeSwipe(ev)) {
			intercept = super.onInterceptTouchEvent(ev);
		} else if (interceptListener != null && interceptListener.intercept(ev)) {
			// the listener keeps the event for the children
		} else {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Resets both the origin and the delta base, so a new drag starts from this
					// point.
					downX = (int) ev.getRawX();
					lastRawX = downX;
					downY = (int) ev.getRawY();
					intercept = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) ev.getRawX() - downX;
					int moveY = (int) ev.getRawY() - downY;
					// Claims the gesture for a clear rightward horizontal drag. For example, with
					// a slop of 16, a move of +20 in X and 5 in Y is taken.
					if (moveX > touchSlop && Math.abs(moveY) < touchSlop) {
						return true;
					}
					break;
				default:
					break;
			}
			intercept = super.onInterceptTouchEvent(ev);
		}
		return intercept;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Pagers are collected again only when the bounds change.
		if (changed) {
			layoutWidth = getWidth();
			collectViewPagers(viewPagers, this);
			Logger.logWarning(TAG, "swipe layout Layout : ViewPager size = " + viewPagers.size());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (disableSwipe) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int currentX = (int) event.getRawX();
				// Moving right gives a negative delta, and a negative `scrollBy` moves the content
				// right.
				int deltaX = lastRawX - currentX;
				lastRawX = currentX;

				int moveX = currentX - downX;
				int moveY = (int)event.getRawY() - downY;
				// `isSwiping` is set from the total distance since the down event, not from this
				// single move.
				if (moveX > touchSlop && Math.abs(moveY) < touchSlop) {
					isSwiping = true;
				}
				// While the finger is left of where it went down, the content is not scrolled.
				if (moveX >= 0 && isSwiping) {
					contentView.scrollBy(deltaX, 0);
					notifySlideProgress();
				}
				break;
			case MotionEvent.ACTION_UP:
				isSwiping = false;
				//超过布局宽度的四分之一
				if (contentView.getScrollX() <= -layoutWidth / 4) {
					isFinishing = true;
					scrollToFinish();
				} else {
					scrollBack();
					isFinishing = false;
				}
			default:
				break;
		}
		// While swipe is enabled, consumes every event so the drag keeps arriving here.
		return true;
	}

	public void setDisableSwipe(boolean ds){
		disableSwipe = ds;
	}

	public void setInterceptListener(InterceptListener interceptListener) {
		this.interceptListener = interceptListener;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public void setSlideStrategy(EdgeSwipeStrategy slideStrategy) {
		this.slideStrategy = slideStrategy;
	}
}
