package com.belvalin.features;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.search.MediaSearchActivity;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.fragments.MediaNewsListFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belvalin.features.FeaturesTestSupport.requests;
import static com.belvalin.features.FeaturesTestSupport.rows;
import static com.belvalin.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A news source is found by name from the add-sources screen; opening it shows
 * its header and its news from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSourcesTest {

    @AfterClass
    public static void stopServer() {
        FeaturesTestSupport.stopServer();
    }

    @Test
    public void sourceFoundByNameOpensWithItsNews() {
        FeaturesTestSupport.startServer();
        FeaturesTestSupport.englishUser();
        AddSourceActivity add = Robolectric.buildActivity(AddSourceActivity.class).setup().get();
        // The click's intent is captured and the search screen is built from it, so whatever it
        // carries reaches the new activity.
        add.findViewById(R.id.h3).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaSearchActivity.class.getName(), intent.getComponent().getClassName());

        MediaSearchActivity search = Robolectric.buildActivity(MediaSearchActivity.class, intent).setup().visible().get();
        ((EditText) search.findViewById(R.id.fv)).setText("herald");
        search.findViewById(R.id.fu).performClick();
        final MediaSearchActivity.MySubScribeFragment found =
                (MediaSearchActivity.MySubScribeFragment) search.getFragmentManager().findFragmentById(R.id.fx);
        waitUntil("the sources found", () -> found.adapter.getItemCount() > 0);
        // The query string of the first search request must carry the typed name.
        assertTrue(String.valueOf(requests("GET", "medias/search").get(0).get("query")).contains("name=herald"));
        assertEquals(1, found.adapter.getItemCount());
        // With one source in the adapter, the source row is read at index 1 of rows().
        View row = rows(found.listView).get(1);
        assertEquals("Daily Herald", ((TextView) row.findViewById(R.id.ov)).getText().toString());

        row.performClick();
        intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the source as the "subscribe_bean" parcelable; its id forms
        // the articles path checked below.
        NewsMedia media = intent.getParcelableExtra("subscribe_bean");
        assertEquals("Daily Herald", media.title);

        MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().visible().get();
        assertEquals("Daily Herald", ((TextView) detail.findViewById(R.id.tv)).getText().toString());
        Fragment fragment = detail.getFragmentManager().findFragmentById(R.id.t_);
        final MediaNewsListFragment news = (MediaNewsListFragment) fragment;
        // More than one item, and a first item not of type 23; a first item of that type does not
        // count as loaded.
        waitUntil("the source's news", () -> news.getAdapter().getItemCount() > 1
                && ((NewsItem) news.getAdapter().getItems().get(0)).type != 23);
        assertEquals(1, requests("GET", "medias/" + media.id + "/articles").size());
        List<View> newsRows = rows(news.getRecyclerView());
        // Each news row of the source shows the source's title in R.id.t9.
        assertEquals("Daily Herald", ((TextView) newsRows.get(1).findViewById(R.id.t9)).getText().toString());
    }
}
