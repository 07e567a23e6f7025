/*
 * Base activity for screens with a toolbar. onCreate applies the saved language, inflates the
 * layout, pushes the activity onto ActivityStack, attaches a NetworkPresenter that uses the
 * activity as its DialogView, sets up the toolbar and then runs the subclass hooks. A
 * network-change receiver is registered in onResume and removed in onPause; it feeds the
 * presenter, which may call back into showDialog. Back navigation removes the activity from the
 * stack and plays an exit animation, and onDestroy cancels handler posts and prunes queued
 * AsyncTask work.
 */
package com.belvalin.mvp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.belvalin.ad.AdSdkInitializer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.state.SyncState;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.MobileNetDialog;
import com.belvalin.event.Label;
import com.belvalin.lite.R;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.mvp.presenter.NetworkPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.view.DialogView;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.event2.Event;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.LanguageManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Locale;

public abstract class BaseActionBarActivity extends BaseAppCompatActivity implements DialogView {

    /**
     * The same NetworkChangeMonitor the presenters use, read through isNetworkAvailable.
     */
    protected NetworkChangeMonitor networkManager = BelvaLinApp.getInstance().getPushManager();
    protected FragmentManager fragmentManager;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkPresenter mNetPresenter;
    protected Toolbar toolbar;

    /**
     * Created on the first showDialog call and reused after that.
     */
    private MobileNetDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void onViewsReady() {
    }

    protected void onDataReady() {
    }

    /**
     * Runs before super.onCreate, before the layout is set. onViewsReady and then onDataReady run
     * after the toolbar has been set up.
     */
    protected void onBeforeCreate() {
    }

    protected boolean isNetworkAvailable() {
        return networkManager.isOnline();
    }

    protected void addFragment(int layoutId, Fragment fragment) {
        fragmentManager.beginTransaction().add(layoutId, fragment).commit();
    }

    protected void applyExitTransition() {
        overridePendingTransition(0, R.anim.m);
    }

    protected void redirectToMainIfNeeded() {
        if (ActivityStack.isEmpty()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Starts MainActivity when the stack holds exactly one activity; redirectToMainIfNeeded does
     * the same when the stack is empty.
     */
    protected void redirectToMainIfType1() {
        if (ActivityStack.size() == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    protected void setBackIcon(boolean night) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.i8);
        }
    }

    @Override
    public void onBackPressed() {
        // While YouTubeVideoManager reports a suspended state, back only pauses playback and the
        // activity stays open.
        if (YouTubeVideoManager.isSuspended()) {
            YouTubeVideoManager.pauseAll();
            return;
        }
        ActivityStack.remove(this);
        finish();
        applyExitTransition();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Requests for the audio service go to the application context, so the AudioManager is not
        // obtained through this activity. Every other service comes from the wrapped context.
        Context c = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                return Context.AUDIO_SERVICE.equals(name) ?
                        getApplicationContext().getSystemService(name)
                        : super.getSystemService(name);
            }
        };
        super.attachBaseContext(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onBeforeCreate();
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The locale is updated before setContentView, so the layout inflates with resources for
        // the chosen language.
        onCommitSuccess();
        setContentView(getLayoutId());

        ActivityStack.push(this);
        AdSdkInitializer.initialize(getApplicationContext());

        // The activity serves as both the context and the view, which NetworkPresenter casts to
        // DialogView.
        mNetPresenter = new NetworkPresenter();
        mNetPresenter.attach(this, this);

        fragmentManager = getFragmentManager();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        Event.startSession();
        FlurryManager.getInstance().initFlurry(getApplicationContext());
        initToolbar();

        onViewsReady();
        onDataReady();
        // Runs last, after the subclass hooks, and may finish this activity and return to
        // MainActivity.
        showLoading();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed refresh post and any other pending callbacks, so none of them run
        // after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        ActivityStack.remove(this);
        clearPendingImageTasks();
        super.onDestroy();
    }

    /**
     * Starts MainActivity with back_to_action set to 120, then finishes this activity.
     */
    protected void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("back_to_action", 120);
        startActivity(intent);
        finish();
    }

    /**
     * An ignore_status extra of true marks SyncState active. Otherwise a state of -1 sends the
     * user back to MainActivity.
     */
    private void showLoading() {
        Intent intent = getIntent();
        boolean ignoreState = intent.getBooleanExtra("ignore_status", false);
        if (ignoreState) {
            SyncState.getInstance().markActive();
        } else {
            int status = SyncState.getInstance().getState();
            Log.e("", "### status : " + status + ", activity : " + getClass().getSimpleName());
            if (status == -1) {
                returnToMain();
            }
        }
    }

    /**
     * Does nothing when the layout has no view with id d7. Otherwise it blanks the title, and a
     * navigation click runs the fade before back handling.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.d7);
        if (toolbar != null) {
            setBackIcon(AppConfig.getInstance().isNightMode());
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutAndBack();
                }
            });
        }
    }

    protected ImageButton getNavButton() {
        ImageButton button = findToolbarNavigationButton();
        button.clearAnimation();
        return button;
    }

    /**
     * Fades the navigation button to 0.3 alpha over 50 ms, and calls onBackPressed only when the
     * animation ends.
     */
    protected void fadeOutAndBack() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getNavButton(),
                "alpha", 1f, 0.3f);
        animator.setDuration(50);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onBackPressed();
            }
        });
        animator.start();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdAndCast(int id) {
        return (T) super.findViewById(id);
    }

    /**
     * Reads Toolbar's private mNavButtonView field. Any reflection failure is printed and null is
     * returned.
     */
    private ImageButton findToolbarNavigationButton() {
        ImageButton result = null;
        try {
            Field f = Toolbar.class.getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            result = (ImageButton) f.get(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause, which swallows the exception thrown
        // when the receiver is not registered.
        registerReceiver(networkReceiver, new IntentFilter("net.change.action"));
        postRefreshEvent();
    }

    protected void postRefreshEvent() {
        // Posts Label(2) on the default EventBus 200 ms after each resume. The post is cancelled
        // if the activity is destroyed first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new Label(2));
            }
        }, 200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void showDialog() {
        openDialog();
    }

    private void openDialog() {
        // Only one dialog exists per activity, and it is not shown again while it is already
        // visible.
        if (loadingDialog == null) {
            loadingDialog = new MobileNetDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Builds a Locale from the language id stored in LanguageManager and writes it into this
     * activity's resource configuration.
     */
    private void onCommitSuccess() {
        String state = LanguageManager.getInstance().getLanguageId(this);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(state);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the filter admits only this action.
            if (intent.getAction().equals("net.change.action")) {
                mNetPresenter.disposeNetworkChange();
            }
        }
    };

    // Drops queued serial AsyncTask work that still refers to text views or Facebook ad views
    private static void clearPendingImageTasks() {
        try {
            // Reaches the serial executor queue by reflection; any mismatch is logged and
            // otherwise ignored.
            Field field = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
            field.setAccessible(true);
            // Holds the monitor that SerialExecutor's synchronized methods use, so concurrent
            // execute calls cannot change the queue during the scan.
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
            ArrayDeque<Runnable> tasks = (ArrayDeque<Runnable>) field.get(AsyncTask.SERIAL_EXECUTOR);
            Iterator<Runnable> it = tasks.iterator();
            while (it.hasNext()) {
                Runnable runnable = it.next();
                if (runnable == null) {
                    continue;
                }
                // For each queued item, the val$r field gives the wrapped runnable and its this$0
                // field gives the enclosing object whose class name is tested. A runnable lacking
                // either field throws, which ends the scan for all remaining tasks.
                field = runnable.getClass().getDeclaredField("val$r");
                field.setAccessible(true);
                Object r = field.get(runnable);

                Field outThis = r.getClass().getDeclaredField("this$0");
                outThis.setAccessible(true);
                Object holder = outThis.get(r);
                String holderType = holder.getClass().getName();

                if (holderType.startsWith("android.widget.TextView")
                        || holderType.startsWith("android.widget.EditText")
                        || holderType.startsWith("android.support.v7.widget.AppCompatEditText")
                        || holderType.startsWith("com.facebook.ads")
                    ) {
                    it.remove();
                }

            }
            }
        } catch (Exception e) {
            Log.w("BaseActionBarActivity", "clearPendingImageTasks failed", e);
        } finally {
            // Requests garbage collection whether or not the scan succeeded.
            System.gc();
        }
    }
}
