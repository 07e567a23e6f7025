/*
 * Shows four mood reactions for a news item and keeps the user's single choice in step with the
 * server through EmojiCommentPresenter. A tap disables all four emojis, the presenter posts or
 * cancels a mood and answers through onEmojiPosted or onEmojiCancelled, and these re-enable the
 * emojis and then commit the new state or show an error and restore the old selection. The chosen
 * mood and the four counts live on the bound NewsItem, so bindNewsItem must run before any tap.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.comments.Mood;
import com.belvalin.mvp.ui.comments.presenter.EmojiCommentPresenter;
import com.belvalin.mvp.ui.comments.view.EmojiView2;
import com.belvalin.mvp.ui.newsdetail.utils.EmojiLoader;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.widgets.EmojiView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiHeaderView extends LinearLayout implements EmojiView2,
        EmojiView.OnEmojiSelectListener, EmojiView.OnEmojiDeselectListener {

    private EmojiView happyView;
    private EmojiView angryView;
    private EmojiView sadView;
    private EmojiView shockedView;

    /**
     * Holds the four views in happy, angry, sad, shocked order for the loops that enable or
     * deselect them all together.
     */
    private List emojiViews = new ArrayList();
    private EmojiCommentPresenter presenter;
    /**
     * The mood the server last confirmed for this item, or null when there is none; it is compared
     * by label to choose between a post and a cancel.
     */
    private Mood selectedMood;
    private NewsItem newsItem;

    public EmojiHeaderView(Context context) {
        this(context, null);
    }

    public EmojiHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        this.presenter = new EmojiCommentPresenter();
        this.presenter.attach(context, this);
    }

    /**
     * Runs before a new choice is handled so that at most one emoji looks selected; the tapped
     * view keeps its own state.
     */
    private void deselectExcept(int viewId) {
        for (EmojiView view : (List<EmojiView>) emojiViews) {
            if (view.getId() != viewId) {
                view.deselect();
            }
        }
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.dg, this);

        happyView = (EmojiView) findViewById(R.id.o5);
        angryView = (EmojiView) findViewById(R.id.o6);
        sadView = (EmojiView) findViewById(R.id.o7);
        shockedView = (EmojiView) findViewById(R.id.o8);

        happyView.setDrawable(EmojiLoader.getStaticEmoji(0),
                EmojiLoader.getAnimatedEmoji(0));
        angryView.setDrawable(EmojiLoader.getStaticEmoji(1),
                EmojiLoader.getAnimatedEmoji(1));
        sadView.setDrawable(EmojiLoader.getStaticEmoji(2),
                EmojiLoader.getAnimatedEmoji(2));
        shockedView.setDrawable(EmojiLoader.getStaticEmoji(3),
                EmojiLoader.getAnimatedEmoji(3));

        happyView.setEmojiText(context.getString(R.string.c8));
        angryView.setEmojiText(context.getString(R.string.c7));
        sadView.setEmojiText(context.getString(R.string.c9));
        shockedView.setEmojiText(context.getString(R.string.c_));

        happyView.setOnEmojiListener(this, this);
        angryView.setOnEmojiListener(this, this);
        sadView.setOnEmojiListener(this, this);
        shockedView.setOnEmojiListener(this, this);

        emojiViews.add(happyView);
        emojiViews.add(angryView);
        emojiViews.add(sadView);
        emojiViews.add(shockedView);

        setVisibility(GONE);
    }

    /**
     * Tapping the mood that is already confirmed cancels it, while any other mood is posted as the
     * new choice; only posts are logged. Example: with SAD confirmed, a tap on SAD sends a cancel
     * and a tap on HAPPY posts HAPPY.
     */
    private void onMoodSelected(Mood mood) {
        if (selectedMood != null && selectedMood.getLabel().equals(mood.getLabel())) {
            presenter.cancelEmojiComment(newsItem, mood);
        } else {
            presenter.postEmojiComment(newsItem, mood);
            logEmojiComment(mood);
        }
    }

    private void updateEmojiStatus(Mood mood, boolean selected, boolean playTip) {
        switch (mood) {
            case HAPPY:
                happyView.setEmojiStatus(selected, playTip);
                break;
            case ANGRY:
                angryView.setEmojiStatus(selected, playTip);
                break;
            case SAD:
                sadView.setEmojiStatus(selected, playTip);
                break;
            case SHOCKED:
                shockedView.setEmojiStatus(selected, playTip);
                break;
        }
    }

    private void animateTip(EmojiView emojiView) {
        emojiView.playTipAnimation();
    }

    /**
     * The saved mood is kept in pageTag as label text, and an empty tag or the literal text null
     * means none. The tag is upper-cased to find the enum constant, so a label must upper-case to
     * its constant's name. The view is then marked selected without the tip animation.
     */
    private void restoreSelectedMood() {
        if (!TextUtils.isEmpty(newsItem.pageTag) && !newsItem.pageTag.equalsIgnoreCase("null")) {
            selectedMood = Mood.valueOf(newsItem.pageTag.toUpperCase());
            if (selectedMood != null) {
                updateEmojiStatus(selectedMood, true, false);
            }
        }
    }

    private void playTipFor(Mood mood) {
        switch (mood) {
            case HAPPY:
                animateTip(happyView);
                break;
            case ANGRY:
                animateTip(angryView);
                break;
            case SAD:
                animateTip(sadView);
                break;
            case SHOCKED:
                animateTip(shockedView);
                break;
        }
    }

    /**
     * Writes the confirmed label (empty when none) and the four counts back into the item, reusing
     * its height, width, likes and shares fields for angry, happy, sad and shocked. It then hands
     * the item to the presenter and posts a NewsItemRequest on the EventBus.
     */
    private void commitEmojiState() {
        newsItem.pageTag = selectedMood == null ? "" : selectedMood.getLabel();
        newsItem.height = angryView.getEmojiCount();
        newsItem.width = happyView.getEmojiCount();
        newsItem.likes = sadView.getEmojiCount();
        newsItem.shares = shockedView.getEmojiCount();

        presenter.updateEomjiCount(newsItem);

        NewsItemRequest request = NewsItemRequest.forItemAt(newsItem, 12);
        EventBus.getDefault().post(request);
    }

    private void logEmojiComment(Mood mood) {
        Map<String, String> params = new HashMap<>();
        params.put("emoji", mood.getLabel());
        FlurryAgent.logEvent("emoji_comment", params);
    }

    private void setEmojiSelected(Mood mood, boolean selected) {
        updateEmojiStatus(mood, selected, true);
    }

    private void showPostError() {
        // The message depends on whether the device is online when the failure arrives;
        // showCancelError follows the same rule.
        int res = DeviceUtils.isNetworkConnected(getContext()) ? R.string.cg : R.string.eu;
        ToastUtils.showShortToast(getContext(), res);
    }

    private void showCancelError() {
        int res = DeviceUtils.isNetworkConnected(getContext()) ? R.string.cf : R.string.eu;
        ToastUtils.showShortToast(getContext(), res);
    }

    private void setEmojiEnablity(boolean enabled) {
        for (EmojiView view : (List<EmojiView>) emojiViews) {
            view.setEnabled(enabled);
        }
    }

    /**
     * The constructor attaches the presenter and nothing else in this class detaches it, so the
     * owner calls this when it is done with the view.
     */
    public void detachPresenter() {
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void onSelect(View v) {
        // Every emoji stays disabled until the presenter answers, so a second tap cannot start an
        // overlapping request.
        setEmojiEnablity(false);
        int viewId = v.getId();
        deselectExcept(viewId);
        switch (viewId) {
            case R.id.o5:
                onMoodSelected(Mood.HAPPY);
                break;
            case R.id.o6:
                onMoodSelected(Mood.ANGRY);
                break;
            case R.id.o7:
                onMoodSelected(Mood.SAD);
                break;
            case R.id.o8:
                onMoodSelected(Mood.SHOCKED);
                break;
        }
    }

    /**
     * Expects a non-null item; it reads the same fields that commitEmojiState writes, so a rebind
     * shows the last committed counts.
     */
    public void bindNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
        happyView.setEmojiCount(this.newsItem.width);
        angryView.setEmojiCount(this.newsItem.height);
        sadView.setEmojiCount(this.newsItem.likes);
        shockedView.setEmojiCount(this.newsItem.shares);
        restoreSelectedMood();
    }

    @Override
    public void onEmojiPosted(Mood mood, boolean success) {
        setEmojiEnablity(true);
        if (success) {
            playTipFor(mood);
            selectedMood = mood;
            commitEmojiState();
        } else {
            showPostError();
            setEmojiSelected(mood, false);
            if(selectedMood != null)
                setEmojiSelected(selectedMood, true);
        }
    }

    @Override
    public void onDeselect(View v) {
        // Unselecting also goes through onMoodSelected, which sends a cancel when the view's mood
        // is the confirmed one.
        setEmojiEnablity(false);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.o5:
                onMoodSelected(Mood.HAPPY);
                break;
            case R.id.o6:
                onMoodSelected(Mood.ANGRY);
                break;
            case R.id.o7:
                onMoodSelected(Mood.SAD);
                break;
            case R.id.o8:
                onMoodSelected(Mood.SHOCKED);
                break;
        }
    }

    @Override
    public void onEmojiCancelled(Mood mood, boolean success) {
        setEmojiEnablity(true);
        if (success) {
            selectedMood = null;
            commitEmojiState();
        } else {
            showCancelError();
            setEmojiSelected(selectedMood, true);
        }
    }
}
