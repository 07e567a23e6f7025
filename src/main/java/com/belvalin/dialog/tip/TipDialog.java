/*
 * Asks a yes/no question built from an overridable title string, "?\n" and a second string, and
 * records in agreed whether the user pressed the agreeing button.
 */
package com.belvalin.dialog.tip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;

/**
 * Question dialog that remembers whether the user agreed.
 */
public class TipDialog extends BaseTemplateDialog {
    TextView messageView;
    /**
     * Only ever set to true, so once agreed it stays true on later showings.
     */
    private boolean agreed = false;

    public TipDialog(Context context) {
        super(context, R.style.j9);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cd;
    }

    @Override
    protected void setupViews() {
        messageView = (TextView) findView(R.id.la);
        // setText replaces earlier text, so re-running this on each show does not repeat the
        // appends.
        messageView.setText(getTitleResId());
        messageView.append("?\n");
        messageView.append(getContext().getString(R.string.ed));
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.lc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.ld).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss, so code reading isAgreed once the dialog closes sees true.
                TipDialog.this.agreed = true;
                dismiss();
            }
        });
    }

    protected int getTitleResId() {
        return R.string.cc;
    }

    public boolean isAgreed() {
        return agreed;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After this call, touches outside the window no longer close the dialog.
        setCanceledOnTouchOutside(false);
    }
}
