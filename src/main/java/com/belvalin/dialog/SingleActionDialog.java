/*
 * A one-button dialog on BaseTemplateDialog. Its hooks supply the layout id, look up the action
 * button and attach the stored click listener to it.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;

public class SingleActionDialog extends BaseTemplateDialog {

    public SingleActionDialog(Context context) {
        super(context, R.style.jk);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fo;
    }

    /**
     * Read only in bindListeners, so a listener set after that hook has run never reaches the
     * button. The button does not dismiss the dialog by itself.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    View.OnClickListener clickListener;

    @Override
    protected void setupViews() {
        actionButton = (TextView) findView(R.id.t0);
    }

    @Override
    protected void bindListeners() {
        actionButton.setOnClickListener(clickListener);
    }

    private TextView actionButton;
}
