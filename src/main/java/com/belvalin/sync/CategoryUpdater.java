/*
 * Fetches the channel list from the account API. On a non-empty result it broadcasts the list and
 * stores it as the user's channels. refreshChannels uses the static refreshing flag to skip a call
 * while an earlier one is still waiting; fetchChannels has no such guard and only sets fetching.
 * Both flags are cleared when any response arrives, whether or not it carries an error.
 */
package com.belvalin.sync;

import android.content.Intent;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.listener.EventHandler;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class CategoryUpdater {
    public static boolean refreshing = false;
    public static boolean fetching = false;

    public static void refreshChannels(EventHandler callback) {
        if (!refreshing) {
            refreshing = true;
            fetchChannels(callback);
        }
    }

    public static void fetchChannels(final EventHandler callback) {
        fetching = true;
        ApiFactory.createAccountApi().fetchUserProfile(new EventHandler() {
            @Override
            public void handle(ApiError error, Object data) {
                // The response data is cast to a raw List, so data of any other type throws
                // ClassCastException here.
                handleChannels(error, (List) data);
            }

            public void handleChannels(ApiError error, List channels) {
                fetching = false;
                refreshing = false;
                if (CollectionUtils.isNotEmpty(channels)) {
                    sendChannelsBroadcast(channels);
                    //update my channels
                    ChannelManager.getInstance().setMyChannels(channels);
                }

                // The caller's callback still runs for an empty or null list, and after the
                // broadcast and store when the list has items.
                if (callback != null) {
                    callback.handle(error, channels);
                }
            }
        });
    }

    private static void sendChannelsBroadcast(List channels) {
        Intent intent = new Intent("news.category.update");
        // The extra accepts only an ArrayList, so the response list must actually be one.
        intent.putParcelableArrayListExtra("channels", (ArrayList) channels);
        BelvaLinApp.getInstance().sendBroadcast(intent);
    }
}
