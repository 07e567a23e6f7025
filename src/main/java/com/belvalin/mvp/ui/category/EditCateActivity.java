/*
 * Lets the user arrange channels in a three-column grid of selected and other channels, with drag
 * support from ItemTouchHelper. On start it asks EditCatePresenter for all channels, fills the
 * selected list from the user's channels and rebuilds the other list. Results from the presenter
 * come back through showCategories. Once the adapter reports a change, leaving by back press or by
 * tapping a channel saves the new choice through the presenter and posts IntPair events on
 * EventBus.
 */
package com.belvalin.mvp.ui.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.event.IntPair;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.category.adapter.ChannelAdapter;
import com.belvalin.mvp.ui.category.presenter.EditCatePresenter;
import com.belvalin.mvp.ui.category.touch.CategoryTouchCallback;
import com.belvalin.mvp.ui.category.touch.SpacingItemDecoration;
import com.belvalin.mvp.ui.category.view.CategoryListView;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.AutoLocationManager;
import com.belvalin.widgets.layoutmanager.FixedGridLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditCateActivity extends BaseActionBarActivity implements CategoryListView {
    private RecyclerView recyclerView;
    /**
     * Public and static, and overwritten with 4dp in pixels each time the screen is set up.
     */
    public static int itemSpacing = 10;
    private ArrayList selectedChannels = new ArrayList();
    private ArrayList otherChannels = new ArrayList();
    private ChannelAdapter adapter;
    /**
     * Set by the adapter's change listener; it gates every save and the events that report a
     * change.
     */
    private boolean channelsChanged = false;
    private EditCatePresenter presenter;

    /**
     * Despite its name, rebuilds otherChannels from the manager's other channels, skipping any
     * marked selected. When a city key is known, it applies the local location to both lists.
     */
    private void showLoading() {
        otherChannels.clear();
        List otherChannelsList = ChannelManager.getInstance().getOtherChannels();
        Iterator channelIterator = otherChannelsList.iterator();

        while (channelIterator.hasNext()) {
            ChannelItem item = (ChannelItem) channelIterator.next();
            if (!item.selected) {
                otherChannels.add(item);
            }
        }

        if (!TextUtils.isEmpty(AutoLocationManager.getInstance().getCityKey())) {
            ChannelPresenter.applyLocalLocation(otherChannels);
            ChannelPresenter.applyLocalLocation(selectedChannels);
        }
    }

    private void postChannelEvent(int position) {
        IntPair eventPair = new IntPair();
        // Action 2 means an unchanged list and 3 a changed one; for example, a changed list and a
        // tap at position 4 post first 3, second 4.
        int action = 2;
        if (channelsChanged) {
            action = 3;
        }
        eventPair.first = action;
        eventPair.second = position;

        EventBus.getDefault().post(eventPair);
    }

    private void saveChannels(List channels) {
        // Every kept channel is flagged selected before the presenter saves them.
        Iterator channelIterator = selectedChannels.iterator();

        while (channelIterator.hasNext()) {
            ((ChannelItem) channelIterator.next()).selected = true;
        }

        presenter.saveAndUpdateChannels(selectedChannels, channels);

        if (!TextUtils.isEmpty(AutoLocationManager.getInstance().getCityKey())) {
            ChannelPresenter.applyLocalLocation(channels);
        }

        showLoading();
        // The adapter is only built later in onViewsReady, so a result that arrives before then
        // just refreshes the lists.
        if (adapter != null) {
            adapter.updateChannels(selectedChannels, otherChannels);
        }
    }

    private void onCommitSuccess() {
        if (presenter != null) {
            presenter.detach();
        }
    }

    private void onCommitFailure() {
        // Nothing is saved or submitted unless the adapter reported a change.
        if (channelsChanged) {
            CustomizeCategoryConfig.getInstance().setCustomizeCate(true);
            presenter.updateSelectedChannel(selectedChannels, otherChannels);
            presenter.submitChosenCates(selectedChannels);
        }
    }

    private void openDialog() {
        if (channelsChanged) {
            // Only first is set, and the event is posted only when something changed.
            IntPair eventPair = new IntPair();
            eventPair.first = 1;

            EventBus.getDefault().post(eventPair);
        }
    }

    @Override
    public void showCategories(List channels) {
        saveChannels(channels);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a6;
    }

    @Override
    protected void onViewsReady() {
        TextView titleView = findViewByIdAndCast(R.id.to);
        titleView.setText(R.string.an);

        presenter = new EditCatePresenter();
        presenter.attach(this, this);
        presenter.fetchAllChannel();

        // Filled after the fetch is started; showLoading then derives the other list from it.
        selectedChannels.addAll(ChannelManager.getInstance().getMyChannels());
        showLoading();

        recyclerView = (RecyclerView) findViewById(R.id.eb);
        // Three columns; the span lookup below returns 3 for a full row, so both must stay in
        // step.
        FixedGridLayoutManager layoutManager = new FixedGridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        itemSpacing = DeviceUtils.dpToPx(this, 4.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemSpacing));

        CategoryTouchCallback callback = new CategoryTouchCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        adapter = new ChannelAdapter(touchHelper, selectedChannels, otherChannels);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // item types 1 and 3 take one column, the others span the whole row
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getSpanType(position);

                return (type == 1 || type == 3) ? 1 : 3;
            }
        });

        adapter.setChannelChangeListener(new ChannelAdapter.ChannelChangeListener() {
            @Override
            public void onChannelChanged(List selectedList, List chooseList) {
                channelsChanged = true;
            }
        });

        adapter.setChannelClickListener(new ChannelAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(int position) {
                // Saves first, then posts the tapped position, then closes.
                onCommitFailure();
                postChannelEvent(position);
                finish();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Saves and posts the change event before the default back handling finishes the activity.
        onCommitFailure();
        openDialog();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter; it is null when the view setup never ran.
        onCommitSuccess();
        super.onDestroy();
    }
}
