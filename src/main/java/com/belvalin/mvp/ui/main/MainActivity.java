package com.belvalin.mvp.ui.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.belvalin.account.UserSession;
import com.belvalin.app.state.SyncState;
import com.belvalin.beans.User;
import com.belvalin.config.AppConfig;
import com.belvalin.event.ActionMessage;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.fragments.MainFragment;
import com.belvalin.mvp.ui.main.fragments.MeFragment;
import com.belvalin.mvp.ui.main.presenter.QuitPresenter;
import com.belvalin.mvp.ui.main.view.QuitView;
import com.belvalin.mvp.ui.promotion.checkin.PromotionFragment;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.LanguageManager;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the news tabs (MainFragment), the check-in page (PromotionFragment) and the Me
 * menu (MeFragment) under a bottom bar. Intents it reads: "category" and "push_id" (a channel to
 * open, handled by MainFragment), "tab" 3 with "promotion_param" (open the check-in page for a
 * push), "offline_news_tip" and "from_notify" (passed on to MainFragment with onNewIntent), and
 * "back_to_action" 120 (a screen restarted the app here after the process was gone). Back twice
 * within 1.5 s leaves the app.
 */
public class MainActivity extends BaseLoginActivity implements QuitView {

    public static final int TAB_NEWS = 0;
    public static final int TAB_ME = 1;
    public static final int TAB_CHECKIN = 3;

    private static MainActivity instance;

    /** True while the main screen is paused. */
    public static boolean sIsPaused;
    /** True while a user is signed in (updated on sign-in and sign-out). */
    public static boolean sIsLoggedIn;

    /** Set by a sign-in; the For-you list reloads once and clears it. */
    public boolean isLoginPending;

    private QuitPresenter quitPresenter = new QuitPresenter();
    private MainFragment mainFragment;
    private MeFragment meFragment;
    private PromotionFragment promotionFragment;
    private Fragment shownFragment;
    private int currentTab = -1;
    private View navBar;
    private View checkInTab;

    public static MainActivity getInstance() {
        return instance;
    }

    /** The main screen, for code that needs an activity to show a dialog on. */
    public static MainActivity showLoading() {
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_main;
    }

    @Override
    protected void onBeforeCreate() {
        // The main screen is where a restarted process is sent; it must not send itself there
        // again, so it marks the app active before the base class checks.
        SyncState.getInstance().markActive();
        instance = this;
        sIsLoggedIn = UserSession.getInstance().isLoggedIn();
    }

    @Override
    protected void onViewsReady() {
        navBar = findViewById(R.id.main_nav);
        checkInTab = findViewById(R.id.main_tab_checkin);
        findViewById(R.id.main_tab_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_NEWS, null);
            }
        });
        checkInTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_CHECKIN, null);
            }
        });
        findViewById(R.id.main_tab_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_ME, null);
            }
        });
        updateCheckInTab();
        quitPresenter.attach(this, this);
        EventBus.getDefault().register(this);

        selectTab(TAB_NEWS, null);
        handleTabIntent(getIntent());
    }

    private boolean isCheckInAvailable() {
        return PromotionPrefs.isPromotionUsable() && LanguageManager.getInstance().isEnglishOrHindi();
    }

    private void updateCheckInTab() {
        checkInTab.setVisibility(isCheckInAvailable() ? View.VISIBLE : View.GONE);
    }

    /** A push with "tab" 3 opens the check-in page with its "promotion_param". */
    private void handleTabIntent(Intent intent) {
        if (intent != null && intent.getIntExtra("tab", -1) == TAB_CHECKIN) {
            String param = intent.getStringExtra("promotion_param");
            if (promotionFragment == null) {
                promotionFragment = PromotionFragment.newInstance(null);
                if (!TextUtils.isEmpty(param)) {
                    promotionFragment.setPushParam(param);
                }
            } else if (!TextUtils.isEmpty(param)) {
                promotionFragment.reloadWithPush(param);
            }
            selectTab(TAB_CHECKIN, null);
        }
    }

    /**
     * Shows the fragment of a tab, creating it on first use; the others are hidden so they keep
     * their state. arguments only matter for the check-in page on its first showing.
     */
    private void selectTab(int tab, Bundle arguments) {
        Fragment target;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tab == TAB_CHECKIN) {
            if (promotionFragment == null) {
                promotionFragment = PromotionFragment.newInstance(arguments);
            }
            if (!promotionFragment.isAdded()) {
                transaction.add(R.id.main_content, promotionFragment);
            }
            target = promotionFragment;
        } else if (tab == TAB_ME) {
            if (meFragment == null) {
                meFragment = new MeFragment();
                transaction.add(R.id.main_content, meFragment);
            }
            target = meFragment;
        } else {
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                transaction.add(R.id.main_content, mainFragment);
            }
            target = mainFragment;
        }
        if (shownFragment != null && shownFragment != target) {
            transaction.hide(shownFragment);
        }
        transaction.show(target);
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        shownFragment = target;
        currentTab = tab;
        findViewById(R.id.main_tab_news).setSelected(tab == TAB_NEWS);
        checkInTab.setSelected(tab == TAB_CHECKIN);
        findViewById(R.id.main_tab_me).setSelected(tab == TAB_ME);
        if (tab != TAB_CHECKIN) {
            setNavBarVisible(true);
        }
    }

    public void setNavBarVisible(boolean visible) {
        if (navBar != null) {
            navBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateNavBarVisibility(boolean visible) {
        setNavBarVisible(visible);
    }

    /**
     * ActionMessage 6 asks for the check-in page (with a "url" in its bundle for a given page);
     * 4 and 5 switch the promotion on or off.
     */
    public void onEventMainThread(ActionMessage message) {
        switch (message.type) {
            case 6:
                String url = message.bundle != null ? message.bundle.getString("url") : null;
                if (promotionFragment != null && !TextUtils.isEmpty(url)) {
                    promotionFragment.loadUrlIfChanged(url, false);
                }
                selectTab(TAB_CHECKIN, message.bundle);
                break;
            case 4:
            case 5:
                updateCheckInTab();
                if (currentTab == TAB_CHECKIN && !isCheckInAvailable()) {
                    selectTab(TAB_NEWS, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("category") || intent.getData() != null
                || intent.hasExtra("al_applink_data")) {
            selectTab(TAB_NEWS, null);
        }
        if (mainFragment != null) {
            mainFragment.handleNewIntent(intent);
        }
        handleTabIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab == TAB_CHECKIN && promotionFragment != null && promotionFragment.hasBackHistory()) {
                promotionFragment.goBack();
            } else if (currentTab != TAB_NEWS) {
                selectTab(TAB_NEWS, null);
            } else {
                quitPresenter.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void exitApp() {
        SyncState.getInstance().markInactive();
        ActivityStack.finishAll();
        finish();
    }

    @Override
    public void onLogin(User user) {
        super.onLogin(user);
        sIsLoggedIn = true;
        isLoginPending = true;
        if (meFragment != null) {
            meFragment.onUserLoaded(user);
        }
    }

    @Override
    public void logout() {
        super.logout();
        sIsLoggedIn = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIsPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sIsPaused = true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        quitPresenter.detach();
        // The first main screen has been used: next launches skip the interest picker and show
        // the update dialog without waiting for the guides.
        AppConfig.getInstance().setLaunched();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
