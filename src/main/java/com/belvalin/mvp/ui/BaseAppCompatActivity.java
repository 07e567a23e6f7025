/*
 * Root activity class. It releases itself from ActivityRegistry on destroy and applies a status
 * bar color after every setContentView call that takes a layout id.
 */
package com.belvalin.mvp.ui;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;

import com.belvalin.mvp.ui.channel.ActivityRegistry;
import com.belvalin.utils.rom.RomTypes;
import com.belvalin.utils.statusbar.StatusBarUtils;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        ActivityRegistry.release(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyStatusBar();
    }

    /**
     * Subclasses override this to change the light gray default; it runs after each
     * setContentView(int).
     */
    protected void applyStatusBar() {
        StatusBarUtils.setStatusBarColor(this, Color.LTGRAY);
    }

    /**
     * Turns on dark status bar mode only on MIUI or Flyme; other systems are left unchanged.
     */
    protected void applyStatusBarMode() {
        if (RomTypes.isMiui()) {
            StatusBarUtils.setMiuiStatusBarDarkMode(getWindow(), true);
        } else if (RomTypes.isFlyme()) {
            StatusBarUtils.setFlymeStatusBarDarkMode(getWindow(), true);
        }
    }
}
