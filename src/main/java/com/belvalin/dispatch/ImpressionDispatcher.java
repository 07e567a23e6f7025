/*
 * Turns news-item impressions into statistics Events and skips repeats of the same item and
 * load/unload kind. impress and impressAll wrap items in ImpressionEvent and queue them for this
 * singleton's own thread, which drains the queue in run; if that thread is not running, the event
 * is sent on the caller's thread instead. send drops invalid or already dispatched impressions,
 * hands the built Event to NewsPreloader, records the impression in the dispatched list and
 * through HistoryPresenter, then logs a media counter. loadCategory seeds the dispatched list with
 * what HistoryPresenter's DAO returns for a category.
 */
package com.belvalin.dispatch;

import android.os.Process;
import android.text.TextUtils;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.HistoryPresenter;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.Event;
import com.belvalin.impression.ImpressionEvent;
import com.belvalin.utils.CollectionUtils;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ImpressionDispatcher extends Thread {

    private static final ImpressionDispatcher INSTANCE = new ImpressionDispatcher();

    /**
     * Unbounded queue of ImpressionEvent objects, so offer does not fail for capacity, and take in
     * run waits until one arrives.
     */
    private BlockingQueue queue = new LinkedBlockingQueue();
    private volatile boolean stopped = false;
    private HistoryPresenter logger = new HistoryPresenter();

    /**
     * Touched both from the dispatcher thread and from callers of loadCategory and clear, so
     * access goes through a synchronized list.
     */
    private List dispatched = Collections.synchronizedList(new LinkedList());

    static {
        // The drain thread starts as soon as the class loads; enqueue uses the queue only while it
        // is alive.
        INSTANCE.start();
    }

    public static ImpressionDispatcher getInstance() {
        return INSTANCE;
    }

    private ImpressionDispatcher() {
        setName("ImpressionDispatcher");
        Process.setThreadPriority(5);
    }

    public final void impress(NewsItem item, int position) {
        enqueue(item, position, false);
    }

    /**
     * Entries equal to a stored impression are removed, then the stored ones are appended. Holding
     * the list's own lock keeps a concurrent add from send from landing between the two steps.
     */
    public void loadCategory(String category) {
        final List<ImpressionEvent> events = getLogger().getDao().queryList("category=?", new String[]{category});
        synchronized (dispatched) {
            dispatched.removeAll(events);
            dispatched.addAll(events);
        }
    }

    /**
     * 依次上报列表中前{@code positionStart}条新闻的展示事件。
     */
    public final void impressAll(List items, int positionStart) {
        // Nothing is queued for a null or empty list or an out-of-range count; positionStart equal
        // to size covers the whole list. Example: 5 items and positionStart 3 queue items 0, 1 and
        // 2, each with its index as position.
        if (CollectionUtils.isNullOrEmpty(items) || positionStart < 0 || positionStart > items.size()) return;

        for (int i = 0; i < positionStart; i++) {
            enqueue((NewsItem) items.get(i), i, false);
        }
        NewsPreloader.getInstance().flushLater();
    }

    public void clear() {
        dispatched.clear();
    }

    public final void onItemShown(NewsItem newsItem, int position) {

    }

    /**
     * Items without an id are dropped before any event is built. When the thread cannot take work,
     * send runs synchronously on the caller's thread, so the impression is still handled.
     */
    private void enqueue(NewsItem item, int position, boolean unload) {
        if (item == null || TextUtils.isEmpty(item.id)) return;

        ImpressionEvent event = ImpressionEvent.of(item, position, unload);

        if (isAlive() && !stopped && !isInterrupted()) {
            queue.offer(event);
        } else {
            send(event);
        }
    }

    /**
     * An interrupt ends the loop only when stopped is set; otherwise the loop goes back to
     * waiting.
     */
    @Override public final void run() {
        ImpressionEvent event;

        while (true) {
            /** 永远阻塞直到队列有消息 */
            try {
                do {
                    event = (ImpressionEvent) queue.take();
                } while (event == null);
            } catch (InterruptedException ignore) {
                if (stopped) return;
                continue;
            }

            /** 发送展示事件 */
            send(event);
        }
    }

    /**
     * Deduplication uses ImpressionEvent equality: same item and same load/unload kind, regardless
     * of position. One item can therefore be reported once as load and once as unload.
     */
    private void send(ImpressionEvent event) {
        final NewsItem item = event.item;

        /** 过滤不需要发送的统计事件 */
        if (isInvalid(item) || dispatched.contains(event)) return;

        /** 构建统计事件并加入上报队列 */
        Event statisticsEvent = buildEvent(event);
        NewsPreloader.getInstance().add(statisticsEvent);

        dispatched.add(event);
        getLogger().save(event);

        /** 上报impression统计量 */
        reportMedia(item);
    }

    /**
     * An item is invalid when it is null, has an empty id or template, or is reported as video by
     * NewsItem.isVideoType. Invalid items build no event and are not recorded.
     */
    private static boolean isInvalid(NewsItem item) {
        if (item == null) return true;
        if (TextUtils.isEmpty(item.id)) return true;
        if (TextUtils.isEmpty(item.template)) return true;
        return NewsItem.isVideoType(item);
    }

    /**
     * category, list_pos and article_type are written only for load events.
     */
    private Event buildEvent(ImpressionEvent event) {
        final NewsItem item = event.item;

        Event statisticsEvent = new Event();
        statisticsEvent.put("aid", item.id);
        statisticsEvent.put("refresh_id", item.contentUrl);

        try {
            // A failing encode, such as a null tagName, is only printed, and the event is sent
            // without ext_params.
            statisticsEvent.put("ext_params", URLEncoder.encode(item.tagName, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        statisticsEvent.put("type", event.getType());
        if (!event.unload) {
            statisticsEvent.put("category", item.channel);
            statisticsEvent.put("list_pos", event.position);
            statisticsEvent.put("article_type", item.template);
        }
        statisticsEvent.put("preload", item.hasReadTime() ? 1 : 0);
        statisticsEvent.put("ts_ms", System.currentTimeMillis());
        return statisticsEvent;
    }

    private void reportMedia(NewsItem item) {
        if (item == null) return;
        if (item.isVideo()) {
            AnalyticsEvents.logEvent("impression_youtube");
        } else if (item.isTopic()) {
            AnalyticsEvents.logEvent("impression_gif");
        }
    }

    private HistoryPresenter getLogger() {
        if (logger == null) {
            logger = new HistoryPresenter();
        }
        return logger;
    }
}
