/*
 * Loads the news channel list and keeps ChannelTable and ChannelManager in step with it. load
 * reads from the network when AppConfig holds no fetch time, and from the database otherwise. A
 * non-empty network result is saved, pushed to ChannelManager and stamps the fetch time, so later
 * loads read the database. mergeChannels rebuilds the table from a full list while carrying over
 * selection and order from the user's own list. Both load paths deliver their list through the
 * caller's NewsRecordTable callback.
 */
package com.belvalin.mvp.base;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppConfig;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.data.callback.NewsRecordTable;
import com.belvalin.data.dao.ChannelTable;
import com.belvalin.listener.EventHandler;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.helper.AutoLocationManager;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;
import com.simple.database.task2.BaseQueryTask;
import com.simple.database.task2.BaseTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChannelPresenter extends BaseDbPresenter {

    private CategoryApi channelRepo;

    /**
     * Formats the fetch time stored in AppConfig. This class only checks whether that stored value
     * is empty.
     */
    private static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public ChannelPresenter() {
        channelRepo = ApiFactory.createCategoryApi();
        database = DatabaseProxy.create(ChannelTable.class);
    }

    /**
     * The ApiError is ignored; only data decides the outcome. Empty or null data reports null and
     * leaves the fetch time unset, so the next load tries the network again. callback must be
     * non-null.
     */
    private void handleLoaded(NewsRecordTable callback, List<ChannelItem> data, boolean merged) {
        if (CollectionUtils.isNotEmpty(data)) {

            ChannelManager.removeSubscribeChannel(data);

            // Init data.
            if (merged) {
                persistChannels(data);
            } else {
                applyDefaults(data);
            }

            // Mark fetch cate time.
            AppConfig.getInstance().setFetchCateTime(dateFormat.format(new Date()));

            // Show result.
            callback.onResult(data);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Renames the channel whose lowercased id is 'local' to the detected city name and key. It
     * does nothing unless both the name and the key are known, and each id must be non-null.
     */
    public static void applyLocalLocation(List<ChannelItem> items) {
        String cityName = AutoLocationManager.getInstance().getCityName();
        String cityId = AutoLocationManager.getInstance().getCityKey();

        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
            if (CollectionUtils.isNullOrEmpty(items)) {
                return;
            }

            for (ChannelItem el : items) {
                if ("local".equals(el.id.toLowerCase())) {
                    el.name = cityName;
                    el.key = cityId;
                }
            }
        }
    }

    private boolean isLocalEmpty() {
        return AppConfig.getInstance().getFetchCateTime().isEmpty();
    }

    /**
     * Rows are deleted only for ids that parse as integers of zero or more. A non-numeric id
     * throws NumberFormatException, which is swallowed, so that row stays. Example: ids '3', '-1'
     * and 'local' delete only row 3.
     */
    private void deleteChannels(List<ChannelItem> channels) {
        new BaseQueryTask<Void>() {
            @Override
            protected Void doInBackground() {
                for (ChannelItem item: channels) {
                    try {
                        if (Integer.valueOf(item.id) >= 0) {
                            database.getDatabase()
                                    .delete("id=?", new String[] {item.id});
                        }
                    } catch (Exception ignored) {
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Selected items get their 1-based list position as order, and unselected ones keep their
     * order. Example: selected, unselected, selected give 1, unchanged, 3.
     */
    private void assignPositions(List<ChannelItem> data) {
        // Assign positions.
        for (int i = 0; i < data.size(); ++i) {
            ChannelItem item = data.get(i);
            if (item.selected) {
                item.order = i + 1;
            }
        }
    }

    public void clearAll() {
        this.database.getDatabase().deleteAll();
    }

    public void load(final NewsRecordTable callback) {
        if (isLocalEmpty()) {
            loadFromNetwork(callback);
        } else {
            loadFromDb(callback);
        }
    }

    public void fetchChosenChannels(EventHandler handler) {
        channelRepo.fetchChosenCategories(handler);
    }

    /**
     * Items are matched by key, and for duplicate keys in mine the last one wins. Items of others
     * with no match are unselected but keep their order. The table is refilled from others only,
     * so entries of mine that are missing from others are dropped.
     */
    public void mergeChannels(List<ChannelItem> mine, List<ChannelItem> others) {
        // Delete before re-create.
        clearAll();

        // Transfer mine to map.
        Map<String, ChannelItem> map = new HashMap<>();
        for (ChannelItem item : mine) {
            map.put(item.key, item);
        }

        // Browse others, if mine has item copy status, else unselect it.
        for (ChannelItem item : others) {
            ChannelItem el = map.get(item.key);
            if (null != el) {
                item.selected = el.selected;
                item.order = el.order;
            } else {
                item.selected = false;
            }
        }

        // Update others.
        ChannelManager.getInstance().setOtherChannels(others);

        // Repopulate database.
        saveAll(others);
    }

    /**
     * Returns a new list sorted by ChannelItem's natural ordering; data itself is not reordered.
     */
    public List<ChannelItem> filterSelected(List<ChannelItem> data) {
        List<ChannelItem> mine = new ArrayList<>();
        for (ChannelItem item : data) {
            if (item.selected) {
                mine.add(item);
            }
        }

        Collections.sort(mine);

        return mine;
    }

    /**
     * Null data reports nothing. The selected list becomes my channels and the full list becomes
     * other channels. The selected list then passes through removeSubscribeChannel before it
     * reaches callback. deleteChannels runs on the full list afterwards.
     */
    public void loadFromDb(final NewsRecordTable callback) {
        database.getAll(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleDbList((List) result);
            }

            public void handleDbList(List data) {
                if (null != data) {
                    List<ChannelItem> mine = filterSelected(data);
                    ChannelManager.getInstance().setMyChannels(mine);
                    ChannelManager.getInstance().setOtherChannels(data);
                    ChannelManager.removeSubscribeChannel(mine);
                    if (null != callback) {
                        callback.onResult(mine);
                    }

                    deleteChannels(data);
                }
            }
        });
    }

    /**
     * Customized categories use the chosen-categories request and the upsert path; otherwise the
     * plain request and the defaults path are used.
     */
    public void loadFromNetwork(final NewsRecordTable callback) {

        if (CustomizeCategoryConfig.getInstance().isCustomizeCate()) {
            fetchChosenChannels(new EventHandler<List<ChannelItem>>() {
                @Override
                public void handle(ApiError error, List<ChannelItem> data) {
                    handleChannels(error, data);
                }

                public void handleChannels(ApiError error, List<ChannelItem> data) {
                    handleLoaded(callback, data, true);
                }
            });
        } else {
            channelRepo.fetchCategories(new EventHandler<List<ChannelItem>>() {
                @Override
                public void handle(ApiError error, List<ChannelItem> data) {
                    handleChannels(error, data);
                }

                public void handleChannels(ApiError error, List<ChannelItem> data) {
                    handleLoaded(callback, data, false);
                }
            });
        }
    }

    /**
     * Positions and the local city are set before the list reaches ChannelManager and the
     * database.
     */
    public void applyDefaults(List<ChannelItem> data) {
        assignPositions(data);

        // Apply local location.
        applyLocalLocation(data);

        // Update my channels.
        ChannelManager.getInstance().setMyChannels(data);

        // Save categories.
        saveAll(data);
    }

    /**
     * Unlike applyDefaults, the local city is applied after saveChannels is called, and my
     * channels in ChannelManager are not updated.
     */
    public void persistChannels(List<ChannelItem> data) {
        assignPositions(data);

        saveChannels(data);

        applyLocalLocation(data);
    }

    /**
     * Saves each channel keyed by its id, one at a time, inside one task started with executeNow.
     */
    public void saveChannels(final List<ChannelItem> channels) {
        new BaseTask<Void>() {
            @Override
            protected Void doInBackground() {
                for (ChannelItem item : channels) {
                    database.getDatabase().saveWithKey(item, item.id);
                }
                return null;
            }
        }.executeNow();
    }

}
