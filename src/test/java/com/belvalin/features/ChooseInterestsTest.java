package com.belvalin.features;

import android.view.View;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.category.InterestCategoryStore;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.utils.ChannelManager;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Json;

import static com.belvalin.features.FeaturesTestSupport.server;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the first run the interest picker offers the user's channels as tags; the
 * chosen ones are sent to the stand-in and kept, and the main screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseInterestsTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /**
     * Finds a tag by its shown text and throws instead of returning null, so a missing tag fails
     * with its name.
     */
    private static View tag(TagFlowLayout tags, String name) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            View child = tags.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void chosenInterestsAreSentAndKept() {
        // The server is reset on every start, so the interests checked below can only come from
        // this run.
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        // The picker builds its tags from the user's channels, so these are set before the
        // activity is built.
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        final ChooseCateActivity choose = Robolectric.buildActivity(ChooseCateActivity.class).setup().visible().get();

        TagFlowLayout tags = (TagFlowLayout) choose.findViewById(R.id.d5);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            offered.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        // "For you" (rec) and the videos channel are not interests.
        assertEquals(Arrays.asList("Photos", "Entertainment", "Technology", "Sports", "Business"), offered);

        tag(tags, "Technology").performClick();
        tag(tags, "Sports").performClick();
        choose.findViewById(R.id.d6).performClick();
        // The main screen is started only after the interests are sent; peek leaves the intent in
        // place for the get below.
        waitUntil("the main screen", () -> shadowOf(choose).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choose.isFinishing());

        // The server keeps lowercase ids in the order tapped, while the local store keeps the
        // shown names.
        assertEquals(Arrays.<Object>asList("technology", "sports"),
                Json.list(Json.parseObject(server.stateJson()).get("interests")));
        List saved = InterestCategoryStore.getInterestCategories(choose);
        assertTrue(saved.toString(), saved.contains("Technology") && saved.contains("Sports"));
        assertFalse(saved.contains("Photos"));
    }
}
