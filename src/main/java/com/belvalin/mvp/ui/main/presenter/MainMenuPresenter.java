package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.TagPosition;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.OfflineEvents;
import com.belvalin.config.AppConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.share.ChannelSelectDialog;
import com.belvalin.event.SecondIntPair;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.MediaCooperationActivity;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.main.view.MainMenuView;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.api.ApiFactory;
import com.belvalin.social.FacebookPageLinks;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.mvp.MvpView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and handles the side menu: item list, badges, top actions and the offline channel picker.
 */
public class MainMenuPresenter extends BasePresenter {

    private int unReadNotificationCount;

    /**
     * Count shown on the message item badge; kept here so prepareMenuItems can copy it into the
     * item.
     */
    private int unReadHotLineMsgCount = 0;

    private ChannelSelectDialog.ChannelSelectListener offlineChannelListener;

    private String getPromotionTitle() {
        if (PromotionPrefs.isPromotionUsable()){
            return getString(R.string.e6);
        }else {
            return getString(R.string.b_);
        }
    }


    //Flurry记录
    private void logNoPicModeEvent(boolean enable) {
        Map<String, String> params = new HashMap<>();
        params.put("value", String.valueOf(enable));
        FlurryAgent.logEvent("NoPicMode", params);
    }


    private void openNotificationCenter() {
        Intent intent = new Intent(getContext(), NotificationCenterActivity.class);
        intent.putExtra("unread_msg", unReadNotificationCount);
        getContext().startActivity(intent);

    }

    /**
     * Clears the message badge locally, then posts a SecondIntPair with first = 2 so other subscribers
     * can clear theirs too.
     */
    private void clearHotLineMessages() {
        MainMenuView menuView = (MainMenuView) getView();
        menuView.clearBadges();
        // The setter also refreshes the badge when a view is attached; the following assignment
        // repeats the zero.
        setUnReadHotLineMsgCount(0);
        unReadHotLineMsgCount = 0;
        SecondIntPair intPair2 = new SecondIntPair();
        intPair2.first = 2;
        EventBus.getDefault().post(intPair2);
    }


    private void openSettings() {
        if(AppConfig.getInstance().isFirstEnterSetting()){
            AppConfig.getInstance().setFirstEnterSetting(false);
        }


        Context context = getContext();
        context.startActivity(new Intent(getContext(), SettingActivity.class));
    }

    private void openMediaCooperation() {
        Intent intentMedia = new Intent(getContext(), MediaCooperationActivity.class);
        getContext().startActivity(intentMedia);
    }

    /**
     * The picker result is forwarded only when the network is up; otherwise a toast is shown and
     * the selection is dropped.
     */
    private void openOfflineChannels() {
        ChannelSelectDialog dialog = new ChannelSelectDialog(getContext());
        dialog.setSelectListener(new ChannelSelectDialog.ChannelSelectListener() {
            @Override
            public void onChannelsSelected(List callbackCategories) {
                if (DeviceUtils.isNetworkConnected(getContext())) {
                    // The listener is optional; with none set, a selection has no effect.
                    if (offlineChannelListener != null) {
                        offlineChannelListener.onChannelsSelected(callbackCategories);
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), R.string.eu);
                }
            }
        });
        dialog.show();
        NewsPreloader.getInstance().add(OfflineEvents.clickSideOffline());
        FlurryAgent.logEvent("click_side_offline");
    }

    private void openFavorites() {
        Intent intent = new Intent(getContext(), FavoriteNewsActivity.class);

        getContext().startActivity(intent);
    }

    private void openNewsSource() {
        Intent intent = new Intent(getContext(), NewsSourceActivity.class);
        intent.putExtra("url", FacebookPageLinks.getNewsSourceUrl());
        getContext().startActivity(intent);
    }


    /**
     * Registering on EventBus here means detach must unregister, or the bus keeps this presenter
     * alive.
     */
    public void attach(Context context, MainMenuView view) {
        super.attach(context, view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void attach(Context context, MvpView view) {
        attach(context, (MainMenuView) view);
    }

    public void clickMenuItem(TagPosition navigationItem) {
        // Menu items are told apart by their drawable id, so each id must stay unique among the
        // items built in prepareMenuItems.
        switch (navigationItem.position) {
            case R.drawable.j_:
                clearHotLineMessages();
                break;
            case R.drawable.iu:
                followFaceBook();
                break;
            case R.drawable.hb:
                //check-in
                PromotionPresenter.enterCheckInPage();
                break;
            case R.drawable.jc:
                openSettings();
                break;
            case R.drawable.ja:
                openMediaCooperation();
                break;
            default:
                break;
        }
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void followFaceBook() {
        if (DeviceUtils.isAppEnabled(getContext(), "com.facebook.katana")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/" + FacebookPageLinks.getPageId()));
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }else {
                openNewsSource();
            }
        }else {
            openNewsSource();
        }
    }

    /**
     * Each Integer event counts one notification as read; the count never drops below zero.
     */
    public void onEventMainThread(Integer msgId) {
        if (unReadNotificationCount > 0) {
            unReadNotificationCount--;
        }
    }

    /**
     * Order here is the menu order; the promotion item is added only for English or Hindi, so
     * positions after it shift by one otherwise.
     */
    public List prepareMenuItems() {
        List<TagPosition> items = new ArrayList<>();
        TagPosition MsgNav = new TagPosition(getString(R.string.cm),
                R.drawable.j_);
        MsgNav.count = unReadHotLineMsgCount;
        items.add(MsgNav);

        TagPosition facebookNav = new TagPosition(getString(R.string.cw), R.drawable.iu);
        items.add(facebookNav);

        if (LanguageManager.getInstance().isEnglishOrHindi()) {
            TagPosition promotionAdd = new TagPosition(getPromotionTitle(), R.drawable.hb);
            items.add(promotionAdd);
        }

        TagPosition settingNav = new TagPosition(getString(R.string.gn),
                R.drawable.jc);
        items.add(settingNav);

        TagPosition mediaCooperationNav = new TagPosition(getString(R.string.e8),
                R.drawable.ja);
        items.add(mediaCooperationNav);

        return items;
    }

    public void sendPicModeStatistics(boolean enable) {
        ApiFactory.createLogApi().sendNoPicMode(enable);

        logNoPicModeEvent(enable);

        NewsPreloader.getInstance().add(AppEvents.noPicMode(enable));
    }

    public void setOfflineChannelListener(ChannelSelectDialog.ChannelSelectListener offlineChannelListener) {
        this.offlineChannelListener = offlineChannelListener;
    }


    public void setUnReadHotLineMsgCount(int count) {
        this.unReadHotLineMsgCount = count;
        if (getView() != null) {
            ((MainMenuView) getView()).refreshBadge();
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    public MainMenuPresenter setUnReadNotificationCount(int count) {
        unReadNotificationCount = count;
        return this;
    }

    public void setupMenuTopAction(View menuLayout) {
        View notificationCenter = menuLayout.findViewById(R.id.og);
        notificationCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationCenter();
            }
        });
        View myFavorite = menuLayout.findViewById(R.id.oj);
        myFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
            }
        });
        final TextView offlineTips = (TextView) menuLayout.findViewById(R.id.oo);
        offlineTips.setText(getString(R.string.eh));
        // The offline "new" tag shows until the first tap on offline download clears it.
        offlineTips.setVisibility(TipsConfig.getInstance().isOfflineNewTag()? View.VISIBLE:View.GONE);
        View offlineDownload = menuLayout.findViewById(R.id.ol);
        offlineDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOfflineChannels();
                offlineTips.setVisibility(View.GONE);
                // The clearing, badge refresh and SecondIntPair post with first = 3 happen only once,
                // while the tag is still set.
                if(TipsConfig.getInstance().isOfflineNewTag()){
                    TipsConfig.getInstance().clearOfflineNewTag();
                    ((MainMenuView) getView()).refreshBadge();
                    SecondIntPair intPair2 = new SecondIntPair();
                    intPair2.first = 3;
                    EventBus.getDefault().post(intPair2);
                }
            }
        });
    }
}
