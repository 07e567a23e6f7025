package com.belvalin.widgets.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe-to-dismiss for a whole activity: wraps the activity's content, and a drag that starts
 * within edgeSize of a tracked edge moves the content away from that edge; let go past a third of
 * the way, the content slides out and the activity finishes, otherwise it slides back.
 */
public class AllSwipeLayout extends FrameLayout {
    /**
     * Bit flags combined with | for setEdgeTrackingEnabled; EDGE_LEFT | EDGE_RIGHT is 3.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    private Activity activity;
    private View contentView;
    private int trackedEdges = EDGE_LEFT;
    private int edgeSize;
    private final int touchSlop;

    private float downX;
    private float downY;
    private int downEdge;
    private boolean dragging;

    /**
     * The activity can only be stored after this(...), which must come first. This constructor
     * does not attach; attachTo still has to be called.
     */
    public AllSwipeLayout(Activity activity) {
        this((Context) activity);
        this.activity = activity;
    }

    public AllSwipeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default start zone is 20dp, which is 40px at density 2.
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the activity's content into this layout and puts this layout in its place.
     */
    public void attachTo(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground
        });
        // The theme's window background is put on the content so it slides along with it. 0 means
        // the theme sets none, and the content is left as it is.
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken to be the whole content.
        View content = decor.getChildAt(0);
        if (background != 0) {
            content.setBackgroundResource(background);
        }
        // Removed before addView, because a view with a parent cannot be added to another one.
        decor.removeView(content);
        addView(content);
        contentView = content;
        // Added last, so this layout becomes the decor's last child, above any other children.
        decor.addView(this);
    }

    /** Edges (EDGE_* flags) a swipe may start from. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        // Replaces the previous flags rather than adding to them; pass every wanted edge at once.
        trackedEdges = edgeFlags;
    }

    /** How far from a tracked edge (px) a swipe may start. */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    private int edgeAt(float x, float y) {
        // Checked in the order left, right, top, bottom, so in a corner the first tracked edge
        // wins. 0 means the touch is in no tracked zone.
        if ((trackedEdges & EDGE_LEFT) != 0 && x <= edgeSize) {
            return EDGE_LEFT;
        }
        if ((trackedEdges & EDGE_RIGHT) != 0 && x >= getWidth() - edgeSize) {
            return EDGE_RIGHT;
        }
        if ((trackedEdges & EDGE_TOP) != 0 && y <= edgeSize) {
            return EDGE_TOP;
        }
        if ((trackedEdges & EDGE_BOTTOM) != 0 && y >= getHeight() - edgeSize) {
            return EDGE_BOTTOM;
        }
        return 0;
    }

    /** Distance moved away from the start edge (negative when moved towards it). */
    private float dragDistance(MotionEvent ev) {
        // On a right-edge swipe from x=1000 to x=700, dx is -300 and the distance is 300.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (downEdge) {
            case EDGE_LEFT:
                return dx;
            case EDGE_RIGHT:
                return -dx;
            case EDGE_TOP:
                return dy;
            case EDGE_BOTTOM:
                return -dy;
            default:
                return 0;
        }
    }

    private boolean isHorizontal() {
        return downEdge == EDGE_LEFT || downEdge == EDGE_RIGHT;
    }

    private void moveContent(float distance) {
        if (contentView == null) {
            return;
        }
        // Dragging back past the start point is clamped to 0, so the content never moves beyond
        // its resting place.
        distance = Math.max(0, distance);
        // Left and top swipes move the content in the positive direction; right and bottom swipes
        // move it in the negative one.
        float sign = (downEdge == EDGE_LEFT || downEdge == EDGE_TOP) ? 1 : -1;
        if (isHorizontal()) {
            contentView.setTranslationX(sign * distance);
        } else {
            contentView.setTranslationY(sign * distance);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well, because when a child takes the down, this layout's
                // onTouchEvent never sees it.
                downX = ev.getX();
                downY = ev.getY();
                downEdge = edgeAt(downX, downY);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken over only past touchSlop and mostly along the swipe axis,
                // so taps and cross-axis scrolls still reach children.
                if (downEdge != 0 && dragDistance(ev) > touchSlop) {
                    float along = isHorizontal() ? Math.abs(ev.getX() - downX) : Math.abs(ev.getY() - downY);
                    float across = isHorizontal() ? Math.abs(ev.getY() - downY) : Math.abs(ev.getX() - downX);
                    if (along > across) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child; the moves then arrive at
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downEdge = edgeAt(downX, downY);
                // Returning false outside an edge zone means no further events of this gesture
                // come here.
                return downEdge != 0;
            case MotionEvent.ACTION_MOVE:
                if (downEdge != 0) {
                    dragging = true;
                    moveContent(dragDistance(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float size = isHorizontal() ? getWidth() : getHeight();
                    // A cancel always slides back. An up finishes only beyond a third of the size,
                    // e.g. more than 360px on a 1080px-wide layout.
                    settle(ev.getActionMasked() == MotionEvent.ACTION_UP && dragDistance(ev) > size / 3);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void settle(boolean finish) {
        if (contentView == null) {
            return;
        }
        // Animates from wherever the drag left the content, either back to 0 or fully off on the
        // swipe side. The listener is replaced on each call, so sliding back clears one that would
        // finish.
        float targetX = 0;
        float targetY = 0;
        if (finish) {
            float sign = (downEdge == EDGE_LEFT || downEdge == EDGE_TOP) ? 1 : -1;
            if (isHorizontal()) {
                targetX = sign * getWidth();
            } else {
                targetY = sign * getHeight();
            }
        }
        contentView.animate().translationX(targetX).translationY(targetY).setDuration(250)
                .setListener(finish ? new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Guarded so the activity is not finished twice.
                        // overridePendingTransition(0, 0) stops a second exit animation after the
                        // slide.
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                } : null).start();
    }
}
