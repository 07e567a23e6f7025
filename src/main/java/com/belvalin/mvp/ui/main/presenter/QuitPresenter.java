/*
 * Turns the back key into a double-press exit: the first press shows a toast, and a second press
 * within 1.5 seconds asks the view to exit.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.view.KeyEvent;

import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.QuitView;
import com.belvalin.utils.helper.ToastUtils;

public class QuitPresenter extends BasePresenter {


    private long lastBackTime = 0l;

    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            // For example, presses at 0 and 1,000 ms exit; at 0 and 2,000 ms the second press just
            // shows the toast again.
            if (time - lastBackTime > 1500) {
                ToastUtils.showShortToast(getContext(), R.string.bf);
                lastBackTime = time;
            } else {
                ((QuitView) getView()).exitApp();
            }
        }
    }
}
