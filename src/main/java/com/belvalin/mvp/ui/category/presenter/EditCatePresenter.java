/*
 * Loads every category for a CategoryListView and records the user's category choices.
 * fetchAllChannel shows the server list only when it is non-empty and a view is attached.
 * submitChosenCates sends items without waiting for a result. updateSelectedChannel numbers the
 * user items and then the remaining choices, marks which are selected, saves the combined list in
 * the ChannelPresenter store and updates ChannelManager.
 */
package com.belvalin.mvp.ui.category.presenter;

import com.belvalin.beans.ChannelItem;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.view.CategoryListView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.utils.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit Category Presenter
 * Fetches all categories, stores the chosen ones and their order.
 */
public class EditCatePresenter extends BasePresenter {
    private CategoryApi dataSource;
    private ChannelPresenter channelStore = new ChannelPresenter();
    
    public EditCatePresenter() {
        dataSource = ApiFactory.getCategoryApi();
    }
    
    public void fetchAllChannel() {
        dataSource.fetchCategories(new EventHandler<List>() {
            @Override
            public void handle(ApiError error, List data) {
                // Null or empty data, or a detached view, is dropped without any view call, so the
                // view keeps what it already showed.
                if (data != null && data.size() != 0 && getView() != null) {
                    ((CategoryListView) getView()).showCategories(data);
                }
            }
        });
    }
    
    public void saveAndUpdateChannels(List<ChannelItem> mySubscriChannelViews,
            List<ChannelItem> totalChannelViews) {
        channelStore.mergeChannels(mySubscriChannelViews,totalChannelViews);
    }
    
    public void submitChosenCates(List<ChannelItem> items) {
        dataSource.saveCategories(items);
    }

    /**
     * Assigns order and selection state to the items and stores them.
     */
    public void updateSelectedChannel(List<ChannelItem> userItems, List<ChannelItem> choicesItems) {
        int i = 0;
        for (int size = userItems.size(); i < size; i++) {
            ChannelItem item = userItems.get(i);
            item.order = i + 1;
            item.selected = true;
        }
        // After the loop, i equals userItems.size(), so the choices continue the numbering: two
        // user items get orders 1 and 2, and three choices get 3, 4 and 5; with no user items, the
        // choices start at 1.
        int j = i + 1;
        for (ChannelItem item : choicesItems) {
            item.order = j++;
            item.selected = false;
        }
        // User items come first and the choices follow, which matches the order numbers just
        // assigned.
        List<ChannelItem> allItems = new ArrayList<>();
        allItems.addAll(userItems);
        allItems.addAll(choicesItems);
        channelStore.saveChannels(allItems);
        // My channels receive only the user items, while the other-channels list receives the full
        // combined list.
        ChannelManager.getInstance().setMyChannels(userItems);
        ChannelManager.getInstance().setOtherChannels(allItems);
    }

}
