/*
 * Form that sends a website, email, WhatsApp and phone number, as either a media cooperation
 * request or an issue report. The "type_cooperation" extra, read when the views are ready, picks
 * the title, the subtitle and which presenter call is used. Text watchers enable the submit button
 * only while the website and email are both non-empty, and they clear error marks when the user
 * edits. Submitting validates the website and then the email, fills a PartnershipInfo and passes
 * it to PartnerShipPresenter. The presenter calls showLoading, then onCommitSuccess or
 * onCommitFailure, and both of these dismiss the dialog.
 */
package com.belvalin.mvp.ui.cooperation;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.cooperation.view.PartnershipView;
import com.belvalin.mvp.ui.cooperation.model.PartnershipInfo;
import com.belvalin.mvp.ui.cooperation.presenter.PartnerShipPresenter;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.ValidationUtils;

public class PartnershipActivity extends BaseActionBarActivity implements PartnershipView {

    private EditText websiteInput;
    private EditText emailInput;
    private EditText whatsappInput;
    private EditText phoneInput;
    private TextView emailError;
    private TextView websiteError;
    private TextView submitButton;
    private ProgressDialog progressDialog;
    private PartnerShipPresenter presenter;
    /**
     * Defaults to 0 when the extra is absent. Any value other than 0 shows the type-1 title and
     * subtitle, but commit sends nothing unless the value is exactly 1.
     */
    private int type;

    public PartnershipActivity() {
        super();
        // The presenter is created here but only attached in onViewsReady.
        presenter = new PartnerShipPresenter();
    }

    private String textOf(TextView textView) {
        // Trimmed, so input made only of spaces counts as empty for both validation and button
        // state.
        return textView.getText().toString().trim();
    }

    // Type 0 sends media cooperation info, type 1 sends issue info
    private void commit(PartnershipInfo info) {
        // For any other type no request is made, so no loading dialog appears either.
        if (type == 0) {
            presenter.commitMediaInfo(info);
        } else if (type == 1) {
            presenter.commitIssuesInfo(info);
        }
    }

    private void setTitleText() {
        int id = type == 0 ? R.string.bp : R.string.bt;
        ((TextView) findViewByIdAndCast(R.id.to)).setText(id);
    }

    private void setSubtitleText() {
        int id = type == 0 ? R.string.hg : R.string.hf;
        ((TextView) findViewByIdAndCast(R.id.fi)).setText(id);
    }

    /**
     * The website is checked first, so when both fields are invalid only the website error shows.
     * The email error appears on a later submit. Phone and WhatsApp are not checked and may be
     * empty.
     */
    private void submit() {
        String website = textOf(websiteInput);
        if (!ValidationUtils.isValidUrl(website)) {
            showWebsiteError();
            return;
        }
        String email = textOf(emailInput);
        if (!ValidationUtils.isValidEmail(email)) {
            showEmailError();
            return;
        }

        String phone = textOf(phoneInput);
        String whatsapp = textOf(whatsappInput);

        PartnershipInfo info = PartnershipInfo.create();
        info.website = website;
        info.email = email;
        info.phone = phone;
        info.whatsapp = whatsapp;

        commit(info);
    }

    private void updateSubmitState() {
        String website = textOf(websiteInput);
        String email = textOf(emailInput);
        // Example: website "a.com" and email "  " gives false, because the email is empty after
        // trimming. The button keeps the state set in the layout until the first edit.
        boolean enable = !TextUtils.isEmpty(website) && !TextUtils.isEmpty(email);
        submitButton.setEnabled(enable);
    }

    TextWatcher websiteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
            // The normal background bq is restored only while an error is visible, so typing does
            // not keep resetting the background.
            if (websiteError.isShown()) {
                websiteError.setVisibility(View.GONE);
                websiteInput.setBackgroundResource(R.drawable.bq);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
            if (emailError.isShown()) {
                emailError.setVisibility(View.GONE);
                emailInput.setBackgroundResource(R.drawable.bq);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void showEmailError() {
        // Background bp marks the field as invalid, and emailWatcher restores bq on the next edit.
        emailInput.setBackgroundResource(R.drawable.bp);
        emailError.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast(this, getString(R.string.dg));
    }

    private void showWebsiteError() {
        // Same marking as for the email, undone by websiteWatcher.
        websiteInput.setBackgroundResource(R.drawable.bp);
        websiteError.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast(this, getString(R.string.dh));
    }

    @Override
    public void showLoading() {
        // Unlike the statement screen, this dialog keeps the default cancelable setting.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.cr));
        progressDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.af;
    }

    @Override
    protected void onViewsReady() {
        // type must be read before setTitleText and setSubtitleText, because both choose their
        // string from it.
        type = getIntent().getIntExtra("type_cooperation", 0);
        presenter.attach(this, this);
        setTitleText();
        setSubtitleText();
        websiteInput = findViewByIdAndCast(R.id.fj);
        emailInput = findViewByIdAndCast(R.id.fl);
        whatsappInput = findViewByIdAndCast(R.id.fo);
        phoneInput = findViewByIdAndCast(R.id.fn);
        // The watchers read websiteError, emailError and submitButton, which are only assigned a
        // few lines below. Any text change placed between these lines would reach those fields
        // while they are still null.
        websiteInput.addTextChangedListener(websiteWatcher);
        emailInput.addTextChangedListener(emailWatcher);
        websiteError = findViewByIdAndCast(R.id.fk);
        emailError = findViewByIdAndCast(R.id.fm);
        submitButton = findViewByIdAndCast(R.id.fp);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The watchers are removed before the presenter is detached, so no further edits trigger
        // updates.
        websiteInput.removeTextChangedListener(websiteWatcher);
        emailInput.removeTextChangedListener(emailWatcher);
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onCommitSuccess() {
        // The dialog comes from showLoading, which the presenter calls before every request while
        // a view is attached.
        progressDialog.dismiss();
        // The toast uses the application context because the activity finishes 2000 ms later,
        // after a delay posted on the submit button.
        ToastUtils.showShortToast(BelvaLinApp.getInstance(), R.string.h9);
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onCommitFailure() {
        // On failure the activity stays open with the input kept, so the user can submit again.
        progressDialog.dismiss();
        ToastUtils.showShortToast(this, R.string.ch);
    }
}
