/*
 * Keeps at most one ready-made web view of each kind: key 1 holds an OriginNewsView and key 2 a
 * QuickView, both built with the application context. A getter takes the pooled view out, or
 * builds a new one when the slot is empty. releaseAll clears and drops whatever is still pooled.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.widgets.web.NewsWebView;

public final class WebViewPool {


    private static SparseArray views = new SparseArray();

    // Takes a prepared view out of the pool, or creates a new one of the given type.
    private static NewsWebView obtainView(int type) {
        // Removing the view hands it to the caller, so a pooled view is never given out twice; any
        // type other than 2 falls back to OriginNewsView.
        NewsWebView view = (NewsWebView) views.get(type);
        if (view != null) {
            views.remove(type);
            return view;
        }
        if (type == 2) {
            return new QuickView(BelvaLinApp.getInstance());
        }
        return new OriginNewsView(BelvaLinApp.getInstance());
    }

    public static void prepareViews() {
        // Refills only when the pool is completely empty. After getOriginView has taken key 1 the
        // size is 1, so neither slot is refilled.
        if (views.size() <= 0) {
            OriginNewsView originNewsView = new OriginNewsView(BelvaLinApp.getInstance());
            views.put(1, originNewsView);
            QuickView quickView = new QuickView(BelvaLinApp.getInstance());
            views.put(2, quickView);
        }
    }


    public static OriginNewsView getOriginView(){
        return (OriginNewsView)obtainView(1);
    }
    public static QuickView getQuickView(){
        return (QuickView)obtainView(2);
    }



    public static void releaseAll() {
        // Only views still in the pool are cleared; views already handed out are not touched.
        // Errors are caught and printed, so the pool is still emptied.
        try {
            for (int i = 0; i < views.size(); i++) {
                NewsWebView view = (NewsWebView) views.valueAt(i);
                if (view != null) {
                    view.clearAll();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        views.clear();
        System.gc();
    }
}
