/*
 * A reaction button built from an inflated layout with an icon, a label and a floating tip. Its
 * selected state is stored in the view tag as Integer 0 or 1. A click toggles that state, adjusts
 * the count and calls the matching listener. Selecting shows and starts the animated drawable and
 * switches the label to the active color. The label shows the text followed by the count whenever
 * the count is nonzero. Both colors are read once into static fields shared by every instance.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

/**
 * 表情按钮类
 */
public class EmojiView extends RelativeLayout {

    public interface OnEmojiSelectListener {
        public void onSelect(View emojiView);
    }

    public interface OnEmojiDeselectListener {
        public void onDeselect(View emojiView);
    }

    private ImageView icon;
    private TextView label;
    private TextView tipView;
    private Drawable normalDrawable;
    private AnimationDrawable selectedDrawable;
    private AnimationSet tipAnimation;
    private OnEmojiSelectListener selectListener;
    private OnEmojiDeselectListener deselectListener;
    private String emojiText;

    // 文字颜色
    private static int activeColor = -1;
    /**
     * -1 means "not loaded yet". A color resource whose int value is itself -1 would be re-read on
     * every construction.
     */
    private static int inactiveColor = -1;
    /**
     * The count can go below zero if deselecting happens more often than selecting.
     */
    private int emojiCount = 0;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This must run in the constructor, because the setters below use icon and label without
        // null checks.
        initViews(context);
    }

    private void initViews(Context context) {
        if (activeColor == -1) {
            activeColor = getResources().getColor(R.color.dp);
        }
        if (inactiveColor == -1) {
            inactiveColor = getResources().getColor(R.color.ao);
        }
        // Inflating into this view attaches the layout, so the findViewById calls below find its
        // children.
        inflate(context, R.layout.dh, this);

        icon = (ImageView) findViewById(R.id.o9);
        label = (TextView) findViewById(R.id.o_);
        tipView = (TextView) findViewById(R.id.oa);

        // Tag 0 marks "unselected". getStatus unboxes the tag, so setting a non-Integer tag
        // elsewhere breaks clicks.
        setTag(0);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // User clicks go through the one-argument setEmojiStatus, which passes isApi true,
                // so each click changes the count by one.
                switch (getStatus()) {
                    case 0:
                        setEmojiStatus(true);
                        if (null != selectListener) {
                            selectListener.onSelect(EmojiView.this);
                        }
                        break;
                    case 1:
                        setEmojiStatus(false);
                        if (null != deselectListener) {
                            deselectListener.onDeselect(EmojiView.this);
                        }
                        break;
                }
            }
        });
    }

    private void updateCountText() {
        // Example: text "Like" with a count of 3 shows "Like 3". A count of 0 shows "Like" alone.
        if (emojiCount == 0) {
            label.setText(emojiText);
        } else {
            label.setText(emojiText + " " + emojiCount);
        }
    }

    private AnimationSet createTipAnimation() {
        tipAnimation = new AnimationSet(true);
        // Moves up by 15 dp, converted to pixels for this device, while the alpha fades from 1 to
        // 0 over 1000 ms.
        Animation translate = new TranslateAnimation(0, 0, 0, -DeviceUtils.dpToPx(getContext(), 15));
        Animation alpha = new AlphaAnimation(1.0f, 0f);
        tipAnimation.addAnimation(translate);
        tipAnimation.addAnimation(alpha);
        tipAnimation.setDuration(1000);
        tipAnimation.setAnimationListener(new Animation.AnimationListener() {

            // The tip is visible only for the length of the animation.
            public void onAnimationStart(Animation animation) {
                if (null != tipView) {
                    tipView.setVisibility(VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (null != tipView) {
                    tipView.setVisibility(GONE);
                }
            }
        });
        return tipAnimation;
    }

    private int getStatus() {
        // Throws if the tag is null or not an Integer.
        return (Integer) getTag();
    }

    /**
     * 设置表情状态。
     *
     * @param selected true表示选中状态
     */
    private void setEmojiStatus(boolean selected) {
        setEmojiStatus(selected, true);
    }

    public void playTipAnimation() {
        // A new set is built on each call and kept in tipAnimation, so onDetachedFromWindow can
        // remove its listener.
        tipAnimation = createTipAnimation();
        tipView.startAnimation(tipAnimation);
    }

    public void deselect() {
        int emojiStatus = getStatus();
        // Like setEmojiStatus(false, true), this lowers the count by one, but it calls no
        // listener.
        if (emojiStatus != 0) {
            setTag(0);
            if (null != normalDrawable) {
                icon.setImageDrawable(normalDrawable);
            }
            label.setTextColor(inactiveColor);
            emojiCount--;
            updateCountText();
        }
    }

    public int getEmojiCount() {
        return emojiCount;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener before clearAnimation keeps the end callback from changing the
        // tip's visibility during detach.
        if (null != tipAnimation) {
            tipAnimation.setAnimationListener(null);
        }
        if (null != tipView) {
            tipView.clearAnimation();
        }
        super.onDetachedFromWindow();
    }

    public void setDrawable(Drawable normalDrawable, AnimationDrawable selectedDrawable) {
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;
        // The normal drawable is shown immediately whatever the status. The selected drawable
        // appears only on the next select.
        if (null != normalDrawable) {
            icon.setImageDrawable(normalDrawable);
        }
    }

    public void setEmojiCount(int count) {
        this.emojiCount = count;
        updateCountText();
    }

    public void setEmojiStatus(boolean selected, boolean isApi) {
        if (selected) {
            int emojiStatus = getStatus();
            // Selecting when already selected, or deselecting when not selected, does nothing, so
            // the count never moves twice for one state. Passing isApi false changes the state and
            // appearance but leaves the count alone.
            if (emojiStatus != 1) {
                setTag(1);
                if (selectedDrawable != null) {
                    icon.setImageDrawable(selectedDrawable);
                    // start is called on every select, so the animation replays each time.
                    selectedDrawable.start();
                }
                label.setTextColor(activeColor);
                if (isApi) {
                    emojiCount++;
                }
                updateCountText();
            }
        } else {
            int emojiStatus = getStatus();
            if (emojiStatus != 0) {
                setTag(0);
                if (null != normalDrawable) {
                    icon.setImageDrawable(normalDrawable);
                }
                label.setTextColor(inactiveColor);
                if (isApi) {
                    emojiCount--;
                }
                updateCountText();

            }
        }
    }

    public void setEmojiText(String text) {
        emojiText = text;
        // Sets the bare text and drops any count from the label until the next count update.
        label.setText(text);
    }

    /**
     * Either listener may be null; a null listener simply skips its callback.
     */
    public void setOnEmojiListener(OnEmojiSelectListener selectListener, OnEmojiDeselectListener deselectListener) {
        this.selectListener = selectListener;
        this.deselectListener = deselectListener;
    }

}
