/*
 * Lets the user choose which channels to download for offline reading and how many articles to
 * fetch per channel. The radio group writes the per-channel count to ApiEndpoints.pageSize and
 * DynamicConfig as soon as it changes. The tag grid lists the user's channels, with interest
 * channels and previously saved offline channels preselected. The confirm button is bound in show.
 * On a non-empty selection it queues a start-offline event, saves the channels, notifies the
 * listener and closes.
 */
package com.belvalin.dialog.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.OfflineEvents;
import com.belvalin.config.DynamicConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.InterestCategoryStore;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.offline.ChannelRecommender;
import com.belvalin.offline.OfflineStorage;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.helper.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChannelSelectDialog extends Dialog {
    TagFlowLayout tagLayout;
    ImageView closeButton;
    /**
     * Filled in loadChannels with the matched channel items, plus the rec channel at the front.
     * Tag preselection is decided from the category keys, not from this list.
     */
    List selectedChannels = new ArrayList();
    RadioButton highRadio;
    RadioButton midRadio;
    RadioButton lowRadio;
    private ChannelSelectListener selectListener;

    public void setSelectListener(ChannelSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public ChannelSelectDialog(Context context) {
        super(context, R.style.jb);
        setContentView(R.layout.b2);
        closeButton = (ImageView) findViewById(R.id.hs);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lowRadio = (RadioButton)findViewById(R.id.hu);
        midRadio = (RadioButton)findViewById(R.id.hv);
        highRadio = (RadioButton) findViewById(R.id.hw);

        RadioGroup group = (RadioGroup) findViewById(R.id.ht);
        // Registered before checkCurrentSize, so restoring the saved choice fires this listener
        // too. For example, a stored count of 75 checks the third button, which writes 100 back to
        // both ApiEndpoints and DynamicConfig.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.hu) {
                    ApiEndpoints.pageSize = 30;
                } else if (i == R.id.hv) {
                    ApiEndpoints.pageSize = 50;
                } else {
                    ApiEndpoints.pageSize = 100;
                }
                DynamicConfig.getInstance().setOfflinePerCount(ApiEndpoints.pageSize);
            }
        });

        checkCurrentSize();
        tagLayout = (TagFlowLayout) findViewById(R.id.d5);
        loadChannels();
    }
    /**
     * Only exactly 30 and 50 select the first two buttons; every other stored value selects the
     * third.
     */
    private void checkCurrentSize() {
        int current = DynamicConfig.getInstance().getOfflinePerCount();
        if (current == 30) {
            lowRadio.setChecked(true);
        } else if (current == 50) {
            midRadio.setChecked(true);
        } else {
            highRadio.setChecked(true);
        }
    }
    private void loadChannels() {
        final List categories = InterestCategoryStore.getInterestCategories(getContext());
        Set offlineCache = OfflineStorage.getInstance().getChannels(getContext());

        // moves the saved offline channels to the end without duplicates
        categories.removeAll(offlineCache);
        categories.addAll(offlineCache);

        // When nothing has been saved for offline yet, a key from string resources is appended so
        // the matching channel is found and preselected.
        if (CollectionUtils.isNullOrEmpty(offlineCache)) {
            categories.add(getContext().getResources().getString(R.string.g7));
        }
        List<ChannelItem> allChannels = ChannelManager.getInstance().getMyChannels();
        // Matches keys to items in category order. A key with no matching channel adds nothing,
        // and a key that appears twice adds its item twice.
        for (Object category : categories) {
            for (ChannelItem item : allChannels) {
                if (item.key.equals(category)) {
                    selectedChannels.add(item);
                }
            }
        }

        // An explicit Iterator is needed because excluded channels are removed while the list is
        // walked. Keys are lowercased here, unlike the exact match above.
        Iterator<ChannelItem> iterator = allChannels.iterator();
        while (iterator.hasNext()) {
            ChannelItem item = iterator.next();
            String channelTag = item.key.toLowerCase();
            // The rec channel is put first in selectedChannels even when the exclusion check just
            // below then removes it from the grid.
            if ("rec".equals(channelTag) && !selectedChannels.contains(item)) {
                selectedChannels.add(0, item);
            }
            if (ChannelRecommender.isExcludedChannel(channelTag)) {
                iterator.remove();
            }
        }

        TagAdapter adapter = new TagAdapter<ChannelItem>(allChannels) {

            @Override
            public View getView(FlowLayout parent, int position, ChannelItem o) {
                TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.b0, parent, false);
                view.setText(o.name);
                return view;
            }

            @Override
            public boolean setSelected(int position, ChannelItem o) {
                // Preselection uses the merged category keys, so saved offline channels and
                // matched interests start checked.
                return categories.contains(o.key);
            }
        };
        tagLayout.setAdapter(adapter);
    }

    /**
     * Each call replaces the confirm listener, so showing the dialog again rebinds it without
     * stacking handlers. Before the first show, the button has no handler from this class.
     */
    private void bindConfirmButton() {
        findViewById(R.id.hx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isNullOrEmpty(tagLayout.getSelectedItems())) {
                    ToastUtils.showShortToast(getContext(), R.string.ax);
                } else {
                    // Without a listener, confirming a non-empty selection neither saves nor
                    // closes.
                    if (selectListener != null) {
                        List selectedChannels = tagLayout.getSelectedItems();
                        // The event is queued and the channels are saved before the listener runs,
                        // so the listener finds the new offline set already in storage.
                        NewsPreloader.getInstance().add(OfflineEvents.startOffline(selectedChannels));
                        OfflineStorage.getInstance().saveChannels(getContext(), selectedChannels);
                        selectListener.onChannelsSelected(selectedChannels);
                        ChannelSelectDialog.this.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        bindConfirmButton();
    }

    public interface ChannelSelectListener {
        void onChannelsSelected(List selectedChannels);
    }
}
