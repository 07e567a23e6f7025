/*
 * Drives the splash screen: it detects the device ROM on a background thread, loads the channel
 * list and hands it to the view, and runs the phone-permission request. Channel loading goes
 * through a static ChannelPresenter shared by every instance, while a per-instance errorShown flag
 * limits the empty-result retry and its toast to one. The permission flow uses request code 17
 * both when asking and when handling the result, and every finishing path ends in the view's
 * proceedToMain.
 */
package com.belvalin.mvp.ui.splash.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.config.AppConfig;
import com.belvalin.config.PermissionConfig;
import com.belvalin.config.RomConfig;
import com.belvalin.data.callback.NewsRecordTable;
import com.belvalin.dialog.NoticeDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.ChannelPresenter;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.channel.ChannelListProvider;
import com.belvalin.mvp.ui.splash.view.SplashView;
import com.belvalin.permissions.PermissionCallback;
import com.belvalin.permissions.PermissionUtils;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.rom.RomTypes;

import java.util.List;

public class SplashPresenter extends BasePresenter<SplashView> implements PermissionCallback {
    /**
     * Static, so every SplashPresenter instance shares one loader and whatever it holds.
     */
    private static ChannelPresenter categoryCache = new ChannelPresenter();
    String channel;
    /**
     * Set after the first empty channel result; it stops a second retry and a second toast for
     * this instance.
     */
    boolean errorShown = false;
    private NoticeDialog permissionDialog;
    /**
     * Holds whether the system would show a rationale for either phone permission after a denial;
     * false is treated as a permanent denial.
     */
    private boolean permissionGranted = true;

    @Override
    public void attach(Context context, SplashView view) {
        super.attach(context, view);
        channel = LanguageManager.getInstance().getLanguageId(context);
    }

    public void checkRomInfo() {
        // Detection runs off the calling thread, so RomConfig may not hold the name yet right
        // after this returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RomConfig.getInstance().setRomName(RomTypes.detectRom());
            }
        }).start();
    }

    /**
     * Loads the channel list; on an empty result it retries once and falls back to the
     * default channels.
     */
    public void fetchCategories() {
        categoryCache.load(new NewsRecordTable<List>() {
            public void onResult(List list) {
                handleCategories(list);
            }

            public void handleCategories(List cache) {
                if (cache == null || cache.size() <= 0) {
                    if (!errorShown) {
                        // Reuses this callback, so the retry's result comes back through
                        // handleCategories; errorShown is true by then, so a second empty result
                        // does not reload again.
                        categoryCache.load(this);
                        if (shouldShowLoadError()) {
                            ToastUtils.showShortToast(getContext(), R.string.cu);
                        }
                        errorShown = true;
                    }
                }

                // Runs even for an empty result, so the view gets the default channels at once
                // instead of waiting for the retry.
                applyCategories(cache);
            }
        });

    }

    private void applyCategories(List categories) {
        if (getView() != null) {
            if (!CollectionUtils.isNullOrEmpty(categories)) {
                ChannelManager.getInstance().setMyChannels(categories);
                getView().showChannels(categories);
            } else {
                // With no loaded channels, the defaults from ChannelListProvider are applied and
                // the view is shown ChannelManager's current list.
                categoryCache.applyDefaults(ChannelListProvider.getChannels());
                getView().showChannels(ChannelManager.getInstance().getMyChannels());
            }
        }
    }


    private boolean shouldShowLoadError() {
        // True only before the first failure has been recorded and only while
        // AppConfig.isLaunched() is false.
        return !errorShown && !AppConfig.getInstance().isLaunched();
    }

    @Override
    public void onRequestPermissionsResults(int requestCode, String[] permissions,
                                            int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                switch (requestCode) {
                    case 17:
                        // Both requested permissions must be granted; if fewer than two results
                        // arrive, the index access throws and the catch below swallows it, so the
                        // view does not move on.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                                grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                            getView().proceedToMain();
                            AnalyticsEvents.logEventOnly("p_phone_grant");
                        } else if (permissionDialog != null && permissionDialog.isShowing()) {
                            return;
                        } else {
                            permissionGranted =
                                    PermissionUtils.shouldShowRationale(getContext(),
                                            permissions[0]) ||
                                            PermissionUtils.shouldShowRationale(getContext(),
                                                    permissions[1]);
                            if (!permissionGranted) {
                                // never ask again
                                AnalyticsEvents.logEventOnly("p_phone_denied_n");
                                // Records the denial in PermissionConfig and lets the user
                                // continue without the permission.
                                PermissionConfig
                                        .getInstance()
                                        .setPhonePermission();
                                getView().proceedToMain();
                            } else {
                                permissionDialog =
                                        PermissionUtils.buildConfirmDialog(getContext(),
                                                getString(R.string.fj),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Re-requests with the same code and this callback,
                                                        // so the outcome re-enters this method.
                                                        PermissionUtils.requestPhonePermissions(
                                                                (Activity) getContext(),
                                                                17,
                                                                SplashPresenter.this);
                                                    }
                                                });
                                permissionDialog.show();
                                AnalyticsEvents.logEventOnly("p_phone_denied");
                            }
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestPermissionPhone() {
        // When no prompt is needed the view moves on immediately; getContext must be an Activity
        // for the cast to succeed.
        if (PermissionUtils.needsPhonePermissionPrompt(getContext())) {
            PermissionUtils.requestPhonePermissions((Activity) getContext(),
                    17, this);
        } else {
            getView().proceedToMain();
        }

    }
}
