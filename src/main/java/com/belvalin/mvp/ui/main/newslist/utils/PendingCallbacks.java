package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.ui.newslist.holders.GifNewsHolder;

import java.util.ArrayList;
import java.util.List;

public final class PendingCallbacks {
    private static final List listeners = new ArrayList();

    /**
     * Each pending holder gets onVideoPlayStopped(null, 0) once, and then the list is emptied. Only
     * GifNewsHolder instances are ever added, so the cast holds.
     */
    public static void flushCallbacks() {
        if (listeners.size() == 0)
            return;
        for (Object listener : new ArrayList(listeners)) {
            ((GifNewsHolder) listener).onVideoPlayStopped(null, 0);
        }
        listeners.clear();
    }

    public static void addCallback(GifNewsHolder holder) {
        listeners.add(holder);
    }

    public static void removeCallback(GifNewsHolder holder) {
        listeners.remove(holder);
    }

    public static boolean hasCallbacks() {
        return listeners.size() > 0;
    }
}
