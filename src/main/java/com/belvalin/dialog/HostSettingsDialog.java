/*
 * A settings screen for switching the API host and a check-in URL, which also shows build and
 * channel details. The constructor binds the views, fills the info text, loads the saved check-in
 * URL from the host_pref preferences into PromotionPrefs, and pre-fills the host field. The apply
 * button runs applyHostChange, which acts only if the host text was edited, then saveCheckin,
 * which writes the URL to both PromotionPrefs and host_pref and posts an event. The cancel button
 * just dismisses, and the static hostRestoreEnabled flag mirrors the radio button across dialog
 * instances.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.channel.ChannelConfig;
import com.belvalin.config.AppConfig;
import com.belvalin.config3.ApiEndpoints;
import com.belvalin.config3.ConfigManager;
import com.belvalin.referrer.ReferrerStore;
import com.belvalin.sync.CategoryUpdater;
import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.event.ActionMessage;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.promotion.utils.PromotionPrefs;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FlurryManager;
import com.belvalin.utils.crash.CrashLogger;
import com.belvalin.utils.helper.ToastUtils;

import de.greenrobot.event.EventBus;

public class HostSettingsDialog extends TimedDialog {
	private RadioButton hostCheckBox;
	private EditText hostEdit, checkinEdit;
	private TextView infoText;
	/**
	 * Set by any change to the host field after the watcher is added; the watcher is attached
	 * after the pre-filling setText, so the initial value does not count as an edit.
	 */
	private boolean hostEdited = false;

	public HostSettingsDialog(Context context) {
		super(context, R.style.jb);
		setContentView(R.layout.c2);
		setCanceledOnTouchOutside(false);
		hostCheckBox = (RadioButton) findViewById(R.id.k8);
		hostCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the static flag, so the choice lasts for the life of the process,
						// not just this dialog.
						hostRestoreEnabled = isChecked;
					}
				});
		// Restores the radio button from the static flag; any listener call this triggers writes
		// the same value back.
		hostCheckBox.setChecked(hostRestoreEnabled);

		infoText = (TextView)findViewById(R.id.k7);
		showAppInfo();

		checkinEdit = (EditText) findViewById(R.id.k_);
		// Must run before the next line: it copies the value saved in host_pref into
		// PromotionPrefs, which the field then reads. If nothing is saved, the current
		// PromotionPrefs value is kept.
		loadCheckin();
		checkinEdit.setText(PromotionPrefs.getCheckinUrl());

		hostEdit = (EditText) findViewById(R.id.k9);
		hostEdit.setText(ApiEndpoints.getBaseHost());
		hostEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                hostEdited = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		bindButtons();
	}

    /**
     * Builds a multi-line summary from the version name and code, the channel, the Flurry key
     * looked up by channel, the channel config's version field (labelled tid) and the stored
     * referrer.
     */
    private void showAppInfo() {
        String ver = DeviceUtils.getVersionName(getContext());
        String code = DeviceUtils.getVersionCode(getContext());
        String channel = ChannelConfig.getInstance().channel;
        infoText.setText("Channel: " + channel +", version : " + ver + ", code : "+code);
        infoText.append("\n flurry key : " +FlurryManager.getApiKey(ChannelConfig.getInstance().channel));
        infoText.append(";\n tid : "+ChannelConfig.getInstance().version);
        infoText.append(";\n referrer : "+ReferrerStore.getReferrer(getContext()));
    }

	/**
	 * The entered text is passed to ConfigManager as a language. The base host is then set from
	 * the language code ConfigManager returns, not from the raw text. After that the API host is
	 * refreshed and channels are fetched again with a null callback.
	 */
	private void applyHost(String language) {
		BelvaLinApp app = BelvaLinApp.getInstance();
		ConfigManager.getInstance().setLanguage(app,language);
		ApiEndpoints.setBaseHost(ConfigManager.getInstance().getLanguageCode(app));
		ApiEndpoints.refreshApiHost(app);
		CategoryUpdater.fetchChannels(null);
	}

	private void bindButtons() {
		// 应用
		View b = findViewById(R.id.kb);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyHostChange();
				saveCheckin();
				dismiss();
			}
		});
		// 取消
		b = findViewById(R.id.kc);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HostSettingsDialog.this.dismiss();
			}
		});

		// 导出日志
		b = findViewById(R.id.ka);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashLogger.getInstance().showLogList(SettingActivity.instance);
			}
		});
	}

	private void applyHostChange() {
		// Skipped unless the host field was changed, so applying with an untouched host leaves the
		// config as it was. When applied, AppConfig is cleared and a toast warns, in Chinese, that
		// the host reverts once the app fully exits.
		if (hostEdited) {
			applyHost(hostEdit.getText().toString().trim());
			AppConfig.getInstance().clear();
			ToastUtils.showLongToast(getContext(), "注意 : 应用完全退出之后host就会恢复!");
		}
	}

	private void saveCheckin() {
		// The trimmed text is stored even if it is empty. The value written to host_pref is read
		// back from PromotionPrefs, so it is whatever setCheckinUrl kept.
		String checkin = checkinEdit.getText().toString().trim();
		PromotionPrefs.setCheckinUrl(checkin);
		SharedPreferences pref = getContext().getSharedPreferences("host_pref",Context.MODE_PRIVATE);
		pref.edit().putString("checkin", PromotionPrefs.getCheckinUrl()).apply();
		// Posted on every apply, whether or not the URL changed, so subscribers to ActionMessage
		// on the default EventBus are always notified.
		EventBus.getDefault().post(ActionMessage.ofThird());
	}

	private void loadCheckin() {
		SharedPreferences pref = getContext().getSharedPreferences("host_pref",Context.MODE_PRIVATE);
		String checkin = pref.getString("checkin", PromotionPrefs.getCheckinUrl());
		PromotionPrefs.setCheckinUrl(checkin);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// -1 is MATCH_PARENT, so the window fills the screen in both directions; the content is
		// then centered.
		window.setLayout(-1, -1);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	/**
	 * Static, so all instances share one value and it outlives each dialog; only the radio button
	 * listener here writes it.
	 */
	static public boolean hostRestoreEnabled = false;
}
