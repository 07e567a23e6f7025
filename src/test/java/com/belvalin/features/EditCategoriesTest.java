package com.belvalin.features;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.CustomizeCategoryConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.category.touch.CategoryTouchCallback;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.utils.ChannelManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvalin.features.FeaturesTestSupport.layoutAll;
import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel editor opened from the main screen reorders by drag, removes and
 * adds channels; leaving it keeps the new channels and the main screen's tabs follow.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCategoriesTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /**
     * Lays the grid out first because findViewHolderForAdapterPosition gives null for a position
     * with no bound view.
     */
    private static RecyclerView.ViewHolder at(RecyclerView grid, int position) {
        layoutAll(grid);
        return grid.findViewHolderForAdapterPosition(position);
    }

    private static String name(RecyclerView grid, int position) {
        return ((TextView) at(grid, position).itemView.findViewById(R.id.nr)).getText().toString();
    }

    private static List<String> tabTitles(MainActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fg)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // A tab may be a plain TextView or a group of views; a group gives its shown text,
            // trimmed.
            titles.add(tab instanceof TextView ? ((TextView) tab).getText().toString() : FeaturesTestSupport.visibleText(tab).trim());
        }
        return titles;
    }

    @Test
    public void dragRemoveAddAndTheTabsFollow() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.lt).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditCateActivity.class.getName(), intent.getComponent().getClassName());

        EditCateActivity edit = Robolectric.buildActivity(EditCateActivity.class, intent).setup().visible().get();
        final RecyclerView grid = (RecyclerView) edit.findViewById(R.id.eb);
        // More than 7 + 2 items means both titles, the user's seven channels and at least one
        // other. The request check makes sure the list came from the server.
        waitUntil("all channels from the stand-in", () -> !requests("GET", "categories/sorted").isEmpty()
                && grid.getAdapter().getItemCount() > 7 + 2);
        settle(200);
        // Title, the seven channels of the user, title, the other channels.
        assertEquals("For you", name(grid, 1));
        assertEquals("Entertainment", name(grid, 4));
        assertEquals("Technology", name(grid, 5));

        // A long press picks Entertainment up; dragging it onto Technology swaps them.
        at(grid, 4).itemView.performLongClick();
        // onMove is called directly since no real drag runs; true means the move was accepted.
        assertTrue(new CategoryTouchCallback().onMove(grid, at(grid, 4), at(grid, 5)));
        assertEquals("Technology", name(grid, 4));
        assertEquals("Entertainment", name(grid, 5));
        // "For you" stays first.
        assertTrue(!new CategoryTouchCallback().onMove(grid, at(grid, 2), at(grid, 1)));

        // While editing, a tap on one of the user's channels removes it.
        at(grid, 7).itemView.performClick();
        // Removing the channel at 7 leaves the user's channels at 1 to 6 and moves the second
        // title up to 7.
        assertEquals("Sports", name(grid, 6));
        // The others start at 7 + 1 = 8, and the removed channel, Business, now heads them.
        int firstOther = 7 + 1;
        String added = name(grid, firstOther);
        assertEquals("Business", added);
        String other = name(grid, firstOther + 1);
        // A tap on another channel adds it at the end of the user's channels.
        at(grid, firstOther + 1).itemView.performClick();
        // The added channel sits at 7, after the six remaining user channels, and the title moves
        // to 8.
        assertEquals(other, name(grid, 7));

        // Leaving the editor keeps the new order and marks the channels as customised.
        edit.onBackPressed();
        settle(300);
        List<String> names = new ArrayList<>();
        for (Object item : ChannelManager.getInstance().getMyChannels()) {
            names.add(((ChannelItem) item).name);
        }
        assertEquals(Arrays.asList("For you", "Photos", "Videos", "Technology", "Entertainment", "Sports", other), names);
        assertTrue(CustomizeCategoryConfig.getInstance().isCustomizeCate());
        waitUntil("the tabs to follow", () -> tabTitles(main).equals(
                Arrays.asList("For you", "Photos", "Videos", "Technology", "Entertainment", "Sports", other)));
    }
}
