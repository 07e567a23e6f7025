package com.belvalin.mvp.ui.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppConfig;
import com.belvalin.dialog.HostSettingsDialog;
import com.belvalin.dialog.league.FontSizeDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.quickread.QuickReadManager;
import com.belvalin.widgets.SwitchCompatView;

/**
 * Settings, opened from the Me menu and from the lock-screen news: the article font size, news on
 * the lock screen, news in the notification bar and, in a test build, the server host.
 */
public class SettingActivity extends BaseActionBarActivity {

    /** The open settings screen; the host dialog's log export shows its list on it. */
    public static SettingActivity instance;

    private TextView fontSizeValue;

    @Override
    protected int getLayoutId() {
        return R.layout.start_setting;
    }

    @Override
    protected void onViewsReady() {
        // Cleared in onDestroy only while it still points at this screen, so an older screen being
        // destroyed does not unset a newer one.
        instance = this;
        ((TextView) findViewById(R.id.setting_title)).setText(R.string.gn);

        fontSizeValue = (TextView) findViewById(R.id.setting_font_value);
        fontSizeValue.setText(fontSizeName(AppConfig.getInstance().getFontSize()));
        findViewById(R.id.setting_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeDialog();
            }
        });

        SwitchCompatView lockScreenSwitch = (SwitchCompatView) findViewById(R.id.setting_lock_screen_switch);
        // Checked before the listener is attached, so setting the initial state does not write the
        // setting back.
        lockScreenSwitch.setChecked(AppConfig.getInstance().isShowScreenNews());
        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().setShowScreenNews(isChecked);
            }
        });

        SwitchCompatView notifySwitch = (SwitchCompatView) findViewById(R.id.setting_notify_switch);
        // Set before the listener exists, so opening the screen does not start or stop quick-read.
        notifySwitch.setChecked(AppConfig.getInstance().isNotifyEnabled());
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before quick-read is started or stopped.
                AppConfig.getInstance().setNotifyStates(isChecked);
                // The switch turns the quick-read notification on and off.
                if (isChecked) {
                    QuickReadManager.startDelayed(getApplicationContext(), "setting");
                } else {
                    QuickReadManager.getInstance().stop();
                }
            }
        });

        View hostRow = findViewById(R.id.setting_host);
        // Hidden outside test mode. The listener is set either way, but a gone row cannot be
        // tapped.
        hostRow.setVisibility(BelvaLinApp.isTestMode() ? View.VISIBLE : View.GONE);
        hostRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HostSettingsDialog(SettingActivity.this).show();
            }
        });
    }

    private void showFontSizeDialog() {
        FontSizeDialog dialog = new FontSizeDialog(this);
        dialog.setFontListener(new FontSizeDialog.FontChangeListener() {
            @Override
            public void onFont(int index, String size) {
                // The label shows the size text the dialog reports, not a lookup through
                // fontSizeName.
                fontSizeValue.setText(size);
            }
        });
        dialog.setReportVisible(false);
        dialog.show();
    }

    /** The names FontSizeDialog shows for sizes 0 to 3. */
    private String fontSizeName(int index) {
        // Sizes 0 to 3 map to these names in order. Any other stored value gives an empty label
        // instead of an index error.
        int[] names = {R.string.h3, R.string.ez, R.string.dm, R.string.dn};
        return index >= 0 && index < names.length ? getString(names[index]) : "";
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
