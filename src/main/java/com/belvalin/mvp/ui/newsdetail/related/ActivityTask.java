/*
 * Base for background tasks that produce a news list for NewsDetailActivity. The activity is held
 * only weakly, so a running task does not keep a closed screen alive. isActivityGone lets
 * subclasses stop early once the activity has been collected or is finishing.
 */
package com.belvalin.mvp.ui.newsdetail.related;

import android.os.AsyncTask;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ActivityTask extends AsyncTask<Void, Integer, List<NewsItem>> {
    protected WeakReference activityRef;

    public ActivityTask(NewsDetailActivity activity) {
        activityRef = new WeakReference(activity);
    }

    protected boolean isActivityGone() {
        return activityRef.get() == null || ((NewsDetailActivity) activityRef.get()).isFinishing();
    }
}
