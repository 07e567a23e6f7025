/*
 * Measures one detail-page visit. start creates a ReadRecorder, stamps the start time and opens a
 * timed Flurry event. finish closes the record with the read percentage and source, tags the item
 * and sends a click event with the quick-view and scroll flags to NewsPreloader. It then ends the
 * timed event. Callers set the two flags in between.
 */
package com.belvalin.mvp.ui.newsdetail.tracking;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.ClickEvents;
import com.belvalin.event2.Event;
import com.belvalin.sync.ReadRecorder;

import java.util.HashMap;
import java.util.Map;

public class ReadTimeTracker {
    private ReadRecorder recorder;
    private NewsItem newsItem;
    private boolean scrolled = false;
    private long startTime;
    private boolean quickView = false;

    /**
     * A category is added only when an item is set. Passing true makes this a timed event, which
     * finish closes with endTimedEvent.
     */
    private void logDuration() {
        Map<String, String> map = new HashMap<>();
        if (newsItem != null){
            map.put("category", newsItem.channel);
        }

        FlurryAgent.logEvent("detail_duration", map, true);
    }

    public void finish(NewsItem item, float readPercent, String source, String pushSdkName) {
        newsItem = item;
        // newsItem is replaced even when the method returns here. Without an earlier start there
        // is no recorder, and the method ends before endTimedEvent runs.
        if (recorder == null || newsItem == null) {
            return;
        }

        NewsReadRecord record = recorder.finishRecord(readPercent, source);
        // Source and push SDK are written into the item's extras before the click event is built
        // from that item. push_sdk is added only for a non-empty name.
        newsItem.extras.putString("news_source", source);
        if(!TextUtils.isEmpty(pushSdkName)){
            newsItem.extras.putString("push_sdk", pushSdkName);
        }
        Event event = ClickEvents.click(newsItem, record, startTime);
        event.put("quickview_mode", quickView);
        event.put("scrolled", scrolled);
        NewsPreloader.getInstance().addNow(event);
        FlurryAgent.endTimedEvent("detail_duration");
    }

    public void start(NewsItem item, int position) {
        newsItem = item;
        // Each start replaces the recorder. The scrolled and quickView flags keep their previous
        // values.
        recorder = new ReadRecorder(item, position);
        startTime = System.currentTimeMillis();
        recorder.setStartTime(startTime);
        logDuration();
    }

    public void setQuickView(boolean quickView) {
        this.quickView = quickView;
    }
    
    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }
}
