/*
 * Base for fixed-width two-button dialogs: the subclass passes a content layout, confirm runs
 * onConfirm and then closes, and cancel runs onCancel, which closes by default.
 */
package com.belvalin.dialog.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

/**
 * Fixed-width dialog with a confirm and a cancel button.
 */
public abstract class ConfirmDialog extends Dialog {
    protected TextView confirmView;
    protected TextView cancelView;

    public ConfirmDialog(Context context, int contentLayoutResId) {
        super(context, R.style.jk);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentLayoutResId);
        initViews(context);
    }

    private void initViews(Context context) {
        WindowManager.LayoutParams LayoutParams = getWindow().getAttributes();
        // 290 dp is converted to pixels, so at density 2.0 the width is 580 px.
        LayoutParams.width = (int) (290 * DeviceUtils.getDensity(context));
        getWindow().setAttributes(LayoutParams);

        confirmView = (TextView) findViewById(R.id.hn);
        cancelView = (TextView) findViewById(R.id.ho);

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onConfirm();
                // Dismissal follows onConfirm, so any separate dialog that onConfirm shows stays
                // up after this one closes.
                ConfirmDialog.this.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onCancel();
            }
        });
    }

    protected abstract void onConfirm();

    /**
     * Subclasses overriding this must dismiss the dialog themselves if it should close on cancel.
     */
    protected void onCancel(){
        dismiss();
    }
}
