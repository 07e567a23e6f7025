package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.alive.GcmNannyService;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.feedback.RatingDialog;
import com.belvalin.dialog.feedback.ShareDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.MainView;
import com.belvalin.quickread.QuickReadManager;
import com.simple.mvp.MvpView;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the delayed share and rating prompts for the main screen and keeps the start counters of
 * ShareRatingPresenter in step with app launches.
 */
public class MainDialogPresenter extends BasePresenter {

    private ShareRatingPresenter shareRatingPresenter = new ShareRatingPresenter();

    /**
     * Bound to the main looper so the delayed dialog runnables touch views on the UI thread;
     * detach clears every pending one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 显示评分弹窗
    private void showRatingDialogDelayed() {
        // Shows the rating prompt 10 seconds (10 * 1000 ms) after the request, unless the screen
        // has gone away by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldSkipDialog()){
                    return;
                }
                showRatingDialog();
            }
        }, 10 * 1000);

    }

    private void showRatingDialog() {
        RatingDialog dialog = new RatingDialog(getContext());
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainView)getView()).onRatingConfirmed();
            }
        });
        dialog.show();
    }

    /**
     * Checked inside each delayed runnable because the view may be detached or finishing by the
     * time the 10 second delay ends; showing a dialog then would need a live window.
     */
    private boolean shouldSkipDialog(){
        return getContext()==null
                ||  getView() == null
                ||  ((MainView)getView()).isFinishing();
    }

    private void showShareDialogDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldSkipDialog()){
                    return;
                }
                (new ShareDialog(getContext())).show();
            }
        }, 10 * 1000);
    }

    /**
     * The child presenter is attached with the same context and view so both share one lifecycle.
     */
    public void attach(Context context, MainView view) {
        super.attach(context, view);
        shareRatingPresenter.attach(context, view);
    }

    @Override
    public void attach(Context context, MvpView view) {
        attach(context, (MainView) view);
    }

    public void createNotifyNewsDialog() {
        QuickReadManager.getInstance().start("dialog");

        AppConfig.getInstance().setNotifyStates(true);

        //Flurry记录
        Map<String, String> params = new HashMap<>();
        params.put("enable", String.valueOf(true));
        FlurryAgent.logEvent("dlg_enable_notify_news", params);
    }

    @Override
    public void detach() {
        super.detach();
        shareRatingPresenter.detach();
        // Passing null removes every pending runnable, so no dialog can fire after detach.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A fresh install resets both counters before the increment, so the first launch starts each
     * at one increment from reset.
     */
    public void increaseAppStartCount() {
        if(AppConfig.getInstance().isNewAppInstalled()){
            shareRatingPresenter.resetShareCount();
            shareRatingPresenter.resetRatingCount();
        }
        shareRatingPresenter.addShareCount();
        shareRatingPresenter.addRatingCount();
    }

    /**
     * Rating takes priority: at most one of the two dialogs is scheduled per call.
     */
    public void shouldShowShareOrRatingDialog() {
        // 需要显示评分弹窗
        if(shareRatingPresenter.isNeedRating()){
            showRatingDialogDelayed();
        }else
        // 需要显示分享弹窗
        if (shareRatingPresenter.isNeedShare()){
            showShareDialogDelayed();
        }
    }

    public void startKeepAliveService() {
        // Starting a service can throw, for example when the app may not start services in the
        // background; the failure is only logged.
        try{
            getContext().startService(new Intent(getContext(), GcmNannyService.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
