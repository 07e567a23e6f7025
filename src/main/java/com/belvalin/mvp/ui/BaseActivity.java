/*
 * Lighter base activity without toolbar or network handling. onCreate locks portrait, inflates the
 * layout, lets the subclass set up its views, starts the event and Flurry sessions, and only then
 * pushes the activity onto ActivityStack. The activity is removed from the stack on back press and
 * again in onDestroy, and the Flurry session follows onStart and onStop.
 */
package com.belvalin.mvp.ui;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.belvalin.lite.R;
import com.belvalin.event2.Event;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.FlurryManager;

public abstract class BaseActivity extends BaseAppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockPortrait();
        setContentView(getLayoutId());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        initViews();
        Event.startSession();
        FlurryManager.getInstance().initFlurry(getApplicationContext());

        ActivityStack.push(this);
    }

    @Override
    public void onBackPressed() {
        ActivityStack.remove(this);
        finish();
        overridePendingTransition(0, R.anim.m);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
