package com.belvalin.features;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.utils.ChannelManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belvalin.features.FeaturesTestSupport.layoutAll;
import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.settle;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me menu opens the news search; an empty keyword searches nothing; a keyword
 * brings the stand-in's matching news with the keyword shown in red in the titles.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    /** The red part of the first title of the list that has one, or null. */
    private static String redText(View view) {
        // Depth-first in child order: the first red span found wins, so only one title is checked.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.RED) {
                    // Only the span's range is returned, e.g. "Monsoon" out of a longer title.
                    return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String red = redText(((ViewGroup) view).getChildAt(i));
                if (red != null) {
                    return red;
                }
            }
        }
        return null;
    }

    @Test
    public void keywordFromMeMenuFindsHighlightedNews() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        ChannelManager.getInstance().setMyChannels(ChannelListProvider.getChannels());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        main.findViewById(R.id.m4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), intent.getComponent().getClassName());

        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class, intent).setup().visible().get();
        // Searching with an empty keyword; a fixed pause follows, and then there must be no
        // thesaurus/words request.
        search.findViewById(R.id.fu).performClick();
        settle(300);
        assertTrue(requests("GET", "thesaurus/words").isEmpty());

        ((EditText) search.findViewById(R.id.fv)).setText("monsoon");
        search.findViewById(R.id.fu).performClick();
        final NewsSearchActivity.SearchFragment results =
                (NewsSearchActivity.SearchFragment) search.getFragmentManager().findFragmentById(R.id.fx);
        waitUntil("the search results", () -> results.getAdapter().getItemCount() > 0);
        assertTrue(String.valueOf(requests("GET", "thesaurus/words").get(0).get("query")).contains("words=monsoon"));

        RecyclerView list = results.getRecyclerView();
        // The list is forced visible and laid out so that its rows exist when redText searches
        // them.
        list.setVisibility(View.VISIBLE);
        layoutAll(list);
        List items = results.getAdapter().getItems();
        NewsItem first = (NewsItem) items.get(0);
        // The server's title carries HTML font markup. The redText check proves it is drawn as a
        // red span; it ignores case, since the markup capitalises the word.
        assertTrue(first.title, first.title.contains("<font color=\"red\">Monsoon</font>"));
        String red = redText(list);
        assertNotNull("a title with the keyword in red", red);
        assertEquals("monsoon", red.toLowerCase());
    }
}
