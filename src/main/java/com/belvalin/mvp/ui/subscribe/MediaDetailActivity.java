/*
 * Shows one media source: its name and avatar, a fragment listing its news, and a toggle that
 * subscribes to it or unsubscribes from it. The source arrives as the "subscribe_bean" Parcelable
 * extra that AddSourceActivity puts in its intent, and the subscribed field is this screen's
 * record of the state. That field changes only on a SubscribePresenter result or on a code-1
 * MediaEntry from EventBus, and each change is mirrored onto the toggle.
 */
package com.belvalin.mvp.ui.subscribe;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsMedia;
import com.belvalin.event.MediaEntry;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.fragments.MediaNewsListFragment;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class MediaDetailActivity extends BaseLoginActivity implements SubscribeView {
    CircleImageView avatarView;
    TextView nameView;
    View contentView;
    private ToggleButton subscribeToggle;
    private NewsMedia media;
    private boolean subscribed;
    private SubscribePresenter subscribePresenter;
    private MediaNewsListFragment newsListFragment;

    private void initPresenter() {
        subscribePresenter = new SubscribePresenter();
        subscribePresenter.attach(this, this);
    }

    /**
     * Sets both text and checked state from the argument, so the toggle matches the stored state
     * whenever this runs.
     */
    private void updateSubscribeButton(boolean subscribed) {
        if (subscribed) {
            subscribeToggle.setText(getString(R.string.cx));
            subscribeToggle.setChecked(true);

        } else {
            subscribeToggle.setText(getString(R.string.h7));
            subscribeToggle.setChecked(false);
        }
    }

    private void loadMediaFromIntent() {
        if (getIntent() != null) {
            media = getIntent().getParcelableExtra("subscribe_bean");
            subscribed = media.subscribed;
        }
    }

    private void toggleSubscription() {
        // Chooses the request from the stored flag, not from the toggle's checked state.
        if (subscribed) {
            subscribePresenter.unSubscribe(media.link);
        } else {
            subscribePresenter.subscribe(media.link);
        }
    }

    @Override
    public void onSubscribeResult(final String link, final boolean subscribed) {
        // The link is not checked, because this screen shows a single source.
        this.subscribed = subscribed;
        updateSubscribeButton(subscribed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fu;
    }

    @Override
    protected void onViewsReady() {
        // Loads media before any view or the fragment reads it, then attaches the presenter.
        loadMediaFromIntent();
        initPresenter();

        contentView = (View) findViewById(R.id.tp);
        avatarView = (CircleImageView) findViewByIdAndCast(R.id.tu);
        nameView = (TextView) findViewByIdAndCast(R.id.tv);

        newsListFragment = MediaNewsListFragment.newInstance(media, "");

        nameView.setText(media.title);
        ImageLoader.getInstance().displayImage(media.iconUrl, avatarView,
                ImageOptions.getThumbnailOptions());
        // The header starts hidden and appears only while the fragment reports that its list is at
        // the top.
        contentView.setVisibility(View.GONE);

        subscribeToggle = (ToggleButton) findViewByIdAndCast(R.id.tt);
        newsListFragment.setScrollListener(new MediaNewsListFragment.ScrollListener() {
            @Override
            public void onAtTopChanged(boolean top) {
                contentView.setVisibility(top ? View.VISIBLE : View.GONE);
            }
        });

        addFragment(R.id.t_, newsListFragment);

        subscribeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logMediaFollow("media_home");
                toggleSubscription();
            }
        });
        // Applies the state from the intent before any result arrives.
        updateSubscribeButton(subscribed);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MediaEntry event) {
        // Only code 1 carries a flag this screen applies; codes 2 and 3 posted by
        // AddSourceActivity are ignored.
        switch (event.count) {
            case 1:
                subscribed = event.flag;
                updateSubscribeButton(event.flag);
                break;
            default:
                break;
        }
    }
}
