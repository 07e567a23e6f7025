/*
 * Decides when to offer automatic HD image and GIF loading and stores the answer. Static click
 * counters pick the moment: the 2nd and 5th image click, or the 1st and 3rd GIF click, show a
 * dialog if ImageConfig allows it. While the dialog is open, the passed view slides up 80 dp. On
 * dismiss it slides back, the choice is stored through setAutoLoadHDImage or setAutoLoadHDGif, and
 * an analytics event records it. ImageConfig keeps dates and flags in one SharedPreferences file
 * and combines them with app settings.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.config.AppConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.tip.TipDialog;
import com.belvalin.dialog.tip.TitledTipDialog;
import com.belvalin.event.CodeHolder;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.utils.DeviceUtils;

import de.greenrobot.event.EventBus;

public class HDImagePresenter extends BasePresenter {

    private ImageConfig config;

    /**
     * Static, so counts are shared by all instances and keep growing across pages until reset().
     */
    private static int clickImageCount = 0;
    private static int clickGifCount = 0;

    public HDImagePresenter(ImageConfig config) {
        this.config = config;
    }

    private void showDialog(Dialog dialog, final View view){
        dialog.show();
        animShareLayout(view,-DeviceUtils.dpToPx(getContext(), 80));

    }
    private void showImageDialog(final View view){
        final TipDialog dialog = new TipDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                animShareLayout(view, 0);
                setAutoLoadHDImage(dialog.isAgreed());

                Bundle bundle = new Bundle();
                bundle.putBoolean("auto", dialog.isAgreed());

                AnalyticsEvents.logEvent("auto_load_hd_img", bundle);

            }
        });
        showDialog(dialog, view);
        AnalyticsEvents.logEventOnly("auto_load_hd_img_dlg");
    }

    /**
     * With a single target value, the animator runs from the current translationY to offset over
     * 400 ms. A null or off-screen view is left alone.
     */
    public static void animShareLayout(View view, int offset) {
        if (view != null && view.isShown()) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{(float)offset});
            animator.setDuration(400);
            animator.start();
        }
    }
    /**
     * The dismiss handler repeats animShareLayout(view, 0) inline before storing the choice.
     */
    private void showGifDialog(final View view){
        final TitledTipDialog dialog = new TitledTipDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                if (view != null && view.isShown()) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{(float) 0});
                    animator.setDuration(400);
                    animator.start();
                }
                setAutoLoadHDGif(dialog.isAgreed());

                Bundle bundle = new Bundle();
                bundle.putBoolean("auto", dialog.isAgreed());

                AnalyticsEvents.logEvent("auto_load_gif", bundle);

            }
        });
        showDialog(dialog, view);
        AnalyticsEvents.logEventOnly("auto_load_gif_dlg");
    }
    public static void reset(){
        clickImageCount = 0;
        clickGifCount = 0;
    }
    public void clickGifThumb(View view){
        clickGifCount++;
        Log.e("","### click gif thumb : " + clickGifCount);
        // Only counts 1 and 3 qualify, so later clicks show no GIF dialog until reset().
        if((clickGifCount==1 ||clickGifCount==3) &&
               config.shouldShowGifDialog()){
            showGifDialog(view);
        }
    }
    public void clickThumb(View view){
        clickImageCount++;
        Log.e("","### click image thumb : " + clickImageCount);
        // The image dialog is offered only on the 2nd and 5th click since reset, and only if
        // shouldAutoShowImage holds at that moment.
        if((clickImageCount==2 ||clickImageCount==5) &&
               config.shouldAutoShowImage()){
            showImageDialog(view);
        }
    }
    /**
     * Agreeing sets never-show and posts CodeHolder(2) on the default EventBus. Declining sets
     * never-show only if a GIF date was already above 1 and this is the 3rd click or later. The
     * date is recorded from the 3rd click on, so a first decline at click 3 stores the date, and a
     * decline at click 3 after a later reset sets the flag. An agreed value in DynamicConfig also
     * makes shouldShowGifDialog false.
     */
    public void setAutoLoadHDGif(boolean isAgreed) {
        if(!isAgreed){
            if(config.getGifDate() > 1 &&
               clickGifCount >= 3) {
                config.setGifNeverShow(true);
            }
        }else {
            config.setGifNeverShow(true);
            EventBus.getDefault().post(new CodeHolder(2));
        }
        if(clickGifCount >= 3)config.setGifDate(System.currentTimeMillis());
        DynamicConfig.getInstance().setAutoPlayGif(isAgreed);
    }

    /**
     * Same scheme with a threshold of 5 and CodeHolder(1). Declining at click 2 stores only
     * img_action false. Declining at click 5 with a stored date of 0 records the current time. A
     * later decline at a 5th click, with that date above 1, sets img_never_show. A stored true
     * img_action alone makes shouldAutoShowImage false.
     */
    public void setAutoLoadHDImage(boolean isAgreed) {
        if(!isAgreed){//选择手动加载
            if(config.getBigImageDate() > 1 &&
               clickImageCount >= 5) {
                config.setImageNeverShow(true);
            }
        }else {//选择自动加载.
            config.setImageNeverShow(true);
            EventBus.getDefault().post(new CodeHolder(1));
        }
        if(clickImageCount >= 5)config.setBigImageDate(System.currentTimeMillis());
        config.setImageAction(isAgreed);
    }



    /**
     * Each getter and setter goes through getPrefs, so nothing is held in the object. apply()
     * updates the in-memory values at once and writes to disk in the background.
     */
    public static class ImageConfig{
        private Context context;

        public ImageConfig(Context context) {
            this.context = context;
        }

        public long getBigImageDate(){
            return getPrefs().getLong("big_img_date",0);
        }

        public void setBigImageDate(long clickTime){
            getPrefs().edit()
                      .putLong("big_img_date", clickTime)
                      .apply();
        }
        public void setImageAction(boolean select){
            getPrefs().edit()
                      .putBoolean("img_action", select)
                      .apply();
        }

        public void setGifDate(long date) {
            getPrefs().edit()
                    .putLong("gif_date", date)
                    .apply();
        }
        public void setImageNeverShow(boolean never){
            getPrefs().edit()
                      .putBoolean("img_never_show",never)
                      .apply();
        }

        public boolean isImageAction(){
            return getPrefs().getBoolean("img_action",false);
        }

        public void setGifNeverShow(boolean never) {
            getPrefs().edit()
                      .putBoolean("gif_never_show",never)
                      .apply();
        }

        public boolean isImageNeverShow(){
            return getPrefs().getBoolean("img_never_show",false);
        }
        /**
         * True only when more than 24 h (86,400,000 ms) have passed since date. A stored date of 0
         * counts as expired, so dialogs can appear before any date is recorded.
         */
        public boolean isExpired(long date){
            long now = System.currentTimeMillis();
            if(now - date>1000 * 60 * 60 * 24){
                return true;
            }
            return false;
        }
        /**
         * All four must hold: the 24 h window has passed, neither never-show nor a stored image
         * action is set, and isImageSizeLarge() is false.
         */
        public boolean shouldAutoShowImage(){
            return isExpired(getBigImageDate())&& !isImageNeverShow() &&
                    !isImageAction() && !AppConfig.getInstance().isImageSizeLarge();
        }

        public long getGifDate() {
            return getPrefs().getLong("gif_date",0);
        }
        public boolean isGifNeverShow(){
            return getPrefs().getBoolean("gif_never_show",false);
        }

        /**
         * Returns false if the GIF date is within 24 h, never-show is set, GIF autoplay is on in
         * DynamicConfig, or isImageSizeLarge() is true. The first three checks are logged before
         * the decision.
         */
        public boolean shouldShowGifDialog(){
            boolean s1=isExpired(getGifDate());
            boolean s2=!isGifNeverShow();
            boolean boo=!(DynamicConfig.getInstance().isAutoPlayGif());
            Log.e("", "### expired : " + s1 + ", shouldShowDialog : " + s2 + ", notAutoLoad : " + boo);
            if (!(s1) || !(s2) || !(boo) ||AppConfig.getInstance().isImageSizeLarge()) {
                return false;
            }
            return true;
        }

        /**
         * All ImageConfig values share the private "hd-img-config" file, which is looked up again
         * on each call.
         */
        public SharedPreferences getPrefs(){
            return context.getSharedPreferences("hd-img-config", Context.MODE_PRIVATE);
        }
    }
}
