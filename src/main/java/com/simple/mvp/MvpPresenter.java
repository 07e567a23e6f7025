package com.simple.mvp;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the context and view a presenter works for between attach and detach.
 */
public abstract class MvpPresenter<V extends MvpView> {

    protected Context context;
    protected V view;

    /**
     * Called before the presenter drives the view; until then context and view are null.
     */
    public void attach(Context context, V view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Only the view is cleared; the context stays set, so getContext and getString still work
     * after detach.
     */
    public void detach() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        // Null when attached with a non-Activity context, such as the application.
        return context instanceof Activity ? (Activity) context : null;
    }

    public String getString(int resId) {
        // Empty string when never attached, rather than an exception.
        return context != null ? context.getString(resId) : "";
    }

    public boolean isAttached() {
        return view != null;
    }
}
