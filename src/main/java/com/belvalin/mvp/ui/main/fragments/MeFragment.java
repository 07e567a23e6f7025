package com.belvalin.mvp.ui.main.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvalin.account.UserSession;
import com.belvalin.newslist.adapter.TextListAdapter;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.TagPosition;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.share.ChannelSelectDialog;
import com.belvalin.event.Action;
import com.belvalin.event.SecondIntPair;
import com.belvalin.event.ItemList;
import com.belvalin.beans.User;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.view.MainMenuView;
import com.belvalin.mvp.ui.main.view.MenuPresenterView;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.main.presenter.MainMenuPresenter;
import com.belvalin.mvp.ui.main.presenter.NotificationPresenter;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.social.impl.AdNetworkSetup;
import com.belvalin.utils.LanguageManager;
import com.belvalin.widgets.SwitchCompatView;
import com.belvalin.widgets.image.CircleImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Settings screen fragment. Views are looked up in initViews, which must run before any method
 * that touches a label, badge, banner or switch field, since those fields are null until then.
 */
public class MeFragment extends BaseFragment implements MainMenuView, MenuPresenterView {
    private RecyclerView recyclerView;
    private CircleImageView avatarView;
    private TextView nameText;
    private ImageButton searchButton;
    private TextListAdapter adapter;
    private MainMenuPresenter menuPresenter = new MainMenuPresenter();
    private NotificationPresenter notificationPresenter = new NotificationPresenter();
    private LanguagePresenter languagePresenter = new LanguagePresenter();

    private TextView unreadBadge;
    private int unreadCount;
    private SwitchCompatView picModeSwitch;
    private TextView locationText;
    private TextView titleText;
    private View loginBanner;
    private TextView notificationLabel;
    private TextView offlineLabel;
    private TextView menuLabel;
    private TextView picModeLabel;

    /**
     * An empty or null language code does nothing. Otherwise the shared Resources configuration is
     * switched to the new locale before the labels are reset, so each setText below resolves
     * against the new language.
     */
    private void changeLanguage(String lang) {
        if (!TextUtils.isEmpty(lang)) {
            // Calling onResume here rebuilds the menu adapter and refreshes the avatar and name in
            // the same way a real resume does.
            onResume();
            Locale locale = new Locale(lang);
            Resources res = getResources();
            Configuration cfg = res.getConfiguration();
            cfg.locale = locale;
            res.updateConfiguration(cfg, res.getDisplayMetrics());
            refreshBadge();
            titleText.setText(R.string.gq);
            offlineLabel.setText(R.string.b1);
            menuLabel.setText(R.string.f8);
            picModeLabel.setText(R.string.f3);
            notificationLabel.setText(R.string.f4);
            updateLoginBanner();
            notificationPresenter.checkNotificationCount();
            menuPresenter.setupMenuTopAction(rootView);
        }
    }

    /**
     * The avatar and name are both made visible here because showGuestProfile and the layout may
     * leave them in another state.
     */
    private void showUser(User user) {
        avatarView.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(user.name);
        ImageLoader.getInstance().displayImage(
                user.portraitUrl,
                avatarView,
                ImageOptions.getPlaceholderOptions()
        );
    }

    private void initHeader() {
        searchButton = (ImageButton) findView(R.id.m4);
        avatarView = (CircleImageView) findView(R.id.jp);
        nameText = (TextView) findView(R.id.jq);
        avatarView.setOnClickListener(loginClickListener);
        nameText.setOnClickListener(loginClickListener);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), NewsSearchActivity.class));
            }
        });
    }

    private void initMenu() {
        recyclerView = (RecyclerView) findView(R.id.m1);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        adapter = new TextListAdapter();
        adapter.appendItems(menuPresenter.prepareMenuItems());
        adapter.setClickListener(new ClickListener<TagPosition>() {
            @Override
            public void onClick(TagPosition data) {
                menuPresenter.clickMenuItem(data);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initPlaceholder() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.cl;
    }

    /**
     * A user whose name is null or empty is ignored, so the header keeps whatever it last showed.
     */
    public void onUserLoaded(User user) {
        if (!TextUtils.isEmpty(user.name)) {
            showUser(user);
        }
    }

    @Override
    protected void initViews() {
        // Registers for onEventMainThread; onDestroyView undoes this, so each registration must be
        // matched by one unregister.
        EventBus.getDefault().register(this);
        menuPresenter.attach(getActivity(), this);
        menuPresenter.setupMenuTopAction(rootView);
        languagePresenter.attach(getActivity(), this);

        menuPresenter.setOfflineChannelListener(new ChannelSelectDialog.ChannelSelectListener() {
            @Override
            public void onChannelsSelected(List channels) {
                // The offline channel choice is sent out as an ItemList built with withTotal(3)
                // and carrying the chosen channels.
                ItemList list = ItemList.withTotal(3);
                list.items = channels;
                EventBus.getDefault().post(list);
            }
        });

        notificationLabel = (TextView) findView(R.id.oh);
        unreadBadge = (TextView) findView(R.id.oi);
        offlineLabel = (TextView) findView(R.id.ok);
        menuLabel = (TextView) findView(R.id.om);
        picModeLabel = (TextView) findView(R.id.eu);

        picModeSwitch = (SwitchCompatView) findView(R.id.ev);
        // The switch starts from the stored image size. Checked stores size 2 and unchecked stores
        // size 1, so isImageSizeLarge is expected to match size 2.
        picModeSwitch.setChecked(AppConfig.getInstance().isImageSizeLarge());
        picModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppConfig.getInstance().setImageSize(2);
                } else {
                    AppConfig.getInstance().setImageSize(1);
                }

                if (menuPresenter != null) {
                    menuPresenter.sendPicModeStatistics(isChecked);
                }
            }
        });

        titleText = (TextView) findView(R.id.lz);

        locationText = (TextView) findView(R.id.m0);
        locationText.setText(LanguageManager.getInstance().getLanguageName(getActivity()));

        findView(R.id.ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });


        initHeader();
        notificationPresenter.attach(getActivity().getApplicationContext(), this);
        // Applies any count set through setUnreadCount before the view existed, because
        // updateUnreadBadge skips the view while the badge is null.
        updateUnreadBadge(unreadCount);
        initPlaceholder();

        loginBanner = findView(R.id.ol);
        updateLoginBanner();
        notificationPresenter.checkNotificationCount();
    }

    /**
     * Besides updating the local badge, the new count is broadcast as a SecondIntPair with first 1. This
     * fragment also listens for type 1 in onEventMainThread, so it receives its own broadcast and
     * applies the same count a second time.
     */
    @Override
    public void showUnreadCount(int count) {
        updateUnreadBadge(count);
        SecondIntPair pair = new SecondIntPair();
        pair.first = 1;
        pair.second = count;
        EventBus.getDefault().post(pair);
    }

    /**
     * Only stores the count; it is shown when initViews calls updateUnreadBadge. Returns this so
     * it can be chained right after construction.
     */
    public MeFragment setUnreadCount(int count) {
        unreadCount = count;
        return this;
    }

    /**
     * The count is always remembered, even before the views exist. A zero or negative count hides
     * the badge but keeps its space (INVISIBLE, not GONE).
     */
    public void updateUnreadBadge(int count) {
        this.unreadCount = count;
        if (unreadBadge != null) {
            if (count > 0) {
                unreadBadge.setText("" + count);
                unreadBadge.setVisibility(View.VISIBLE);
            } else {
                unreadBadge.setVisibility(View.INVISIBLE);
            }
            if (menuPresenter != null) {
                menuPresenter.setUnReadNotificationCount(unreadCount);
            }
        }
    }

    public void showLanguageDialog() {
        // Reset before every dialog so an earlier completed change does not mark this one as done.
        languagePresenter.setChangeCompleted(false);
        languagePresenter.setLanguageListener(new LanguagePresenter.LanguageListener() {
            @Override
            public void onSkipped() {

            }

            @Override
            public void onLanguageSelected(String lang) {
                languagePresenter.resetHandler();
                // The language name is read from LanguageManager before changeLanguage runs, so it
                // reflects what LanguageManager already holds rather than the new Resources
                // locale.
                locationText.setText(LanguageManager.getInstance().getLanguageName(getActivity()));
                changeLanguage(lang);
                AnalyticsEvents.logLanguage(lang);
                EventBus.getDefault().post(Action.createWithText(lang));
            }

            @Override
            public void onError() {
                EventBus.getDefault().post(Action.createDefault());
            }
        });
        languagePresenter.showLanguageDialog();
    }

    /**
     * Replaces all menu items rather than merging, so prepareMenuItems must return the full list.
     */
    @Override
    public void refreshBadge() {
        adapter.clearItems();
        adapter.appendItems(menuPresenter.prepareMenuItems());
    }

    @Override
    public void clearBadges() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops event callbacks from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        menuPresenter.detach();
        notificationPresenter.detach();
        languagePresenter.detach();
        super.onDestroyView();
    }

    /**
     * Only type 1 (unread count) is handled; all other types are ignored.
     */
    public void onEventMainThread(SecondIntPair pair) {
        switch (pair.first) {
            case 1:
                updateUnreadBadge(pair.second);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && notificationPresenter != null) {
            notificationPresenter.checkNotificationCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initMenu();
        refreshLoginState();
    }

    private void showLogoutDialog() {
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.g3)
                .setPositiveButton(R.string.fa, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        if (activity instanceof BaseLoginActivity) {
                            ((BaseLoginActivity) activity).logout();
                        }
                        // The guest header is shown whatever the activity type, even when no
                        // logout ran.
                        showGuestProfile();
                    }
                })
                .setNegativeButton(R.string.b6, null)
                .create().show();
    }

    /**
     * One listener serves both avatar and name. A guest starts the Facebook login when the host is
     * a BaseLoginActivity; a logged-in user is offered logout.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserSession.getInstance().isLoggedIn()) {
                Activity activity = getActivity();
                if (activity instanceof BaseLoginActivity) {
                    BaseLoginActivity baseActivity = (BaseLoginActivity) activity;
                    baseActivity.loginToFacebook();
                }
            } else {
                MeFragment.this.showLogoutDialog();
            }
        }
    };

    private void refreshLoginState() {
        if (UserSession.getInstance().isLoggedIn()) {
            showUser(UserSession.getInstance().getUser());
        } else {
            showGuestProfile();
        }
    }

    private void showGuestProfile() {
        // The guest avatar and text depend on AdNetworkSetup.isEnabled().
        avatarView.setImageResource(AdNetworkSetup.isEnabled() ? R.drawable.l : R.drawable.a0);
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(AdNetworkSetup.isEnabled() ? R.string.h0 : R.string.av);
    }

    /**
     * True only when LanguageManager reports another language and the dynamic config hides the
     * offline entry.
     */
    private boolean isNetworkReady() {
        return LanguageManager.getInstance().isOtherLanguage(getActivity()) &&
                DynamicConfig.getInstance().isHiddenOffline();
    }

    private void updateLoginBanner() {
        // When hidden, the offline "new" tip is cleared as well, so it does not come back when the
        // banner reappears.
        if (isNetworkReady()) {
            loginBanner.setVisibility(View.GONE);
            //clear tipsConfig New Tag
            TipsConfig.getInstance().clearOfflineNewTag();
        } else {
            loginBanner.setVisibility(View.VISIBLE);
        }
    }
}
