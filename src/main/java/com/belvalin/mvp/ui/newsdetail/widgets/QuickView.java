/*
 * A WebView that renders a NewsItem's content through NewsWebView's renderNews and tells a
 * NewsActionListener when to restore the reading position and when content loading is finished. A
 * static main-thread Handler shared by all instances delivers a delayed restore message that
 * carries the target view. A restore attempt is made on page finish, at 100% progress when the
 * push manager reports online, and one second after progress passes 80. Every attempt needs
 * showNews to have run first. bindNews with a non-null item is what installs the web listener.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.web.NewsWebView;

public class QuickView extends NewsWebView {
    protected NewsItem newsItem;
    boolean newsLoaded = false;

    public QuickView(Context context) {
        this(context, null);
    }

    public QuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        type = 2;
    }

    /**
     * One handler serves every QuickView; each message carries its target view in msg.obj and is
     * dispatched by the code that scheduleRestore sets.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1A2B) {
                ((QuickView) msg.obj).tryRestorePosition();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private void scheduleRestore() {
        Message msg = handler.obtainMessage();
        msg.what = 0x1A2B;
        msg.obj = this;
        // Used as a fallback: the restore is retried one second after progress first passes 80.
        handler.sendMessageDelayed(msg, 1000);
    }

    private void tryRestorePosition() {
        // Because the handler is shared, this removes pending restore messages for every instance,
        // not only this one.
        handler.removeMessages(0x1A2B);
        // When a listener is set, positionRestored blocks further attempts at once. Without one,
        // each attempt before the 500 ms task runs schedules another finish notification.
        if (newsLoaded && !positionRestored) {
            if (listener2 != null) {
                listener2.onRestorePosition();
                positionRestored = true;
            }
            // onLoadContentFinish fires 500 ms after the restore request, whether or not a
            // listener received the restore call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionRestored = true;
                    notifyLoadContentFinish();
                }
            }, 500);
        }
    }

    private boolean checkPreference() {
        return BelvaLinApp.getInstance().getPushManager().isOnline();
    }

    private boolean positionRestored = false;
    /**
     * Ensures scheduleRestore is queued at most once per instance.
     */
    boolean renderScheduled = false;

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {

        setMinimumHeight(DeviceUtils.dpToPx(getContext(), 160));
        setMinimumHeight(DeviceUtils.dpToPx(getContext(), 160));
        setNewsListener(new NewsWebListener() {
            @Override
            public void onProgress(WebView view, int progress) {
                if (progress >= 100) {
                    if (checkPreference()) {
                        tryRestorePosition();
                    }
                }
                if (progress > 80) {
                    // newsLoaded is set by showNews, so the fallback is only scheduled for
                    // progress events that arrive after content was handed over.
                    if (newsLoaded && !renderScheduled) {
                        renderScheduled = true;
                        scheduleRestore();
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                tryRestorePosition();

            }

            @Override
            public void onUrlOverride(WebView view, String url) {
            }

            @Override
            public void onPageError() {
            }

            @Override
            public void onPageStarted() {
            }
        });
    }

    public void bindNews(NewsItem item) {
        this.newsItem = item;
        // A null item skips init, leaving no web listener installed.
        if (this.newsItem != null) {
            init();
        }
    }

    public void notifyLoadContentFinish() {
        if (listener2 != null) {
            listener2.onLoadContentFinish();
        }
    }

    public void showNews(NewsItem item) {
        newsLoaded = true;
        if (jsBridge != null) {
            jsBridge.setNewsItem(item);
        }
        // rendered latches only when the item has non-empty content, so an empty item can be
        // rendered again on a later call; setRendered can also reset it.
        if (!rendered) {
            renderNews(item);
            if (!TextUtils.isEmpty(item.getContent())) {
                rendered = true;
            }
        }
    }

    private boolean rendered;

    /**
     * Clears every pending message and runnable on the shared handler, including those queued for
     * other instances.
     */
    public synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        clearAll();
    }

    public int getWebViewHeight() {
        // Falls back to the laid-out height while the measured height is still 0.
        return getMeasuredHeight() == 0 ? getHeight() : getMeasuredHeight();
    }

    private NewsActionListener listener2;

    public interface NewsActionListener {
        void onLoadContentFinish();

        void onRestorePosition();
    }

    public void setNewsActionListener(NewsActionListener listener) {
        this.listener2 = listener;
    }

    public void setNewsItem(NewsItem item) {
        this.newsItem = item;
        if (jsBridge != null) {
            jsBridge.setNewsItem(item);
        }
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

}
