/*
 * Parses related news from the activity's raw JSON off the main thread. Back on the main thread,
 * it shows the list, or asks the activity to fetch related news when the parsed list is empty.
 * Both steps stop early once the activity is gone.
 */
package com.belvalin.mvp.ui.newsdetail.related;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

public class RelatedNewsTask extends ActivityTask {
    public RelatedNewsTask(NewsDetailActivity activity) {
        super(activity);
    }

    protected List<NewsItem> doInBackground(Void... params) {
        if (isActivityGone()) {
            // An empty list is returned so no parsing runs for a closed screen.
            return Collections.emptyList();
        }

        return ((NewsDetailActivity) activityRef.get()).parseRelatedNewsFromRawJson();
    }

    protected void onPostExecute(List<NewsItem> newsItems) {

        if (isActivityGone()) {

            return;
        }

        // The reference is read again because it can be cleared after the gone check. The null
        // test below covers that case.
        NewsDetailActivity activity = (NewsDetailActivity) activityRef.get();

        if (null == activity) {

            return;
        }

        // A non-empty parse result is shown directly. Otherwise a separate fetch is started.
        if (CollectionUtils.isNotEmpty(newsItems)) {

            activity.showRelativeNews(newsItems);

        } else {

            activity.fetchRelativeNews();
        }
    }
}
