/*
 * Builds a reading record for a news item and sends it to the stats log API. A recorder holds the
 * item and its list position. setStartTime should be called when reading begins, because the
 * duration is measured from startTime, which otherwise stays 0. finishRecord builds the record,
 * keeps it in the record field and reports it. The static buildReadRecord can also be used alone,
 * without reporting.
 */
package com.belvalin.sync;

import android.os.Bundle;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LogApi;

import java.sql.Timestamp;

public class ReadRecorder {

    private static LogApi statsReporter = ApiFactory.getLogApi();
    private NewsReadRecord record;
    private long startTime;
    private NewsItem item;
    private int position;

    public ReadRecorder(NewsItem item, int position) {
        this.item = item;
        this.position = position;
    }

    public static NewsReadRecord buildReadRecord(NewsItem item, int position, long startTime,
                                                 float read, Bundle extra) {
        NewsReadRecord record = new NewsReadRecord();

        record.newsId = item.id;
        record.position = position;
        record.recordTime = new Timestamp(System.currentTimeMillis()).getTime();

        // Read progress is capped at 1.0, so an input of 1.3 is recorded as 1.0.
        record.progress = Math.min(read, 1.0f);
        record.template = item.template;

        // The elapsed milliseconds are cast to int and then integer-divided by 1000, dropping the
        // fraction; 95,400 ms becomes 95 seconds.
        record.durationSeconds = (int) (System.currentTimeMillis() - startTime)/1000;
        // Durations above 7200 seconds are clamped to 7200.
        record.durationSeconds = Math.min(record.durationSeconds, 7200.0f);// max 2 hours
        record.timestamp = item.timestamp;
        record.freshId = item.contentUrl;
        record.extParams = item.tagName;

        if (extra != null) {
            record.extras.putAll(extra);
        }
        return record;
    }

    public NewsReadRecord finishRecord(float read, Bundle extra) {
        record = buildReadRecord(item, position, startTime, read, extra);
        reportRecord(record);
        return record;
    }

    /**
     * Wraps the source string in a Bundle under the key "source" and delegates to the Bundle
     * overload.
     */
    public NewsReadRecord finishRecord(float read, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("source", from);
        return finishRecord(read, bundle);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void reportRecord(NewsReadRecord record) {
        statsReporter.reportStaying(record, null);
    }
}
