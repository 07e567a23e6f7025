/*
 * Decides when to offer the reduced-image dialog after a switch to mobile data, and records the
 * user's image-size choice as a Flurry event. lastNetworkType is static, so change detection
 * carries across the presenter instance of every activity.
 */
package com.belvalin.mvp.presenter;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.config.AppConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.mvp.view.DialogView;

import java.util.HashMap;
import java.util.Map;

public class NetworkPresenter extends BasePresenter {

    protected static String lastNetworkType = "";

    public void setNoImageOnMobileNet(boolean remember) {
        AppConfig.getInstance().setImageSize(2);
        AppConfig.getInstance().setRememberNet(remember);
        trackNoPicTips(true, remember);
    }

    public void setThumbnailImageOnMobileNet(boolean remember) {
        AppConfig.getInstance().setImageSize(1);
        AppConfig.getInstance().setRememberNet(remember);
        trackNoPicTips(false, remember);
    }

    /**
     * 切换网络布告
     */
    public void disposeNetworkChange() {
        String type = networkManager.getActiveNetworkType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The counter rises only on a switch into mobile, and the early return skips the update of
        // lastNetworkType. For example, coming from "wifi", the first and second mobile events
        // give counts 1 and 2 and return. The third gives 3, may show the dialog, and stores
        // "mobile", so later mobile events no longer count as changes.
        if (isMobileChanged(type)) {
            int count = TipsConfig.getInstance().getMobileNetCount() + 1;
            TipsConfig.getInstance().setMobileNetCount(count);
            if (count < 3) {
                return;
            }
            if (isNoNetwork()) {
                showNoPicDialog();
            }
        }

        lastNetworkType = type;
    }

    protected boolean isMobileChanged(String type) {
        return type.equals("mobile") && !lastNetworkType.equals(type);
    }

    protected void showNoPicDialog() {
        // The attached view must implement DialogView, or this cast throws.
        if (getView() != null) {
            ((DialogView) getView()).showDialog();
        }
    }

    /**
     * True only when the user has not chosen to remember the setting and the large image size is
     * not selected.
     */
    protected boolean isNoNetwork() {
        boolean remember = AppConfig.getInstance().isRememberNet();
        boolean thumb = AppConfig.getInstance().isImageSizeLarge();
        return !remember && !thumb;
    }

    /**
     * Both setters call this: action is OK for image size 2 and NO for image size 1, and
     * remembered records the flag.
     */
    private void trackNoPicTips(boolean ok, boolean remember) {
        Map<String, String> params = new HashMap<>();
        params.put("action", ok ? "OK" : "NO");
        params.put("remembered", remember ? "Y" : "N");
        FlurryAgent.logEvent("NoPicTips", params);
    }

}
