/*
 * Reuses TipDialog's whole flow and only swaps the string resource for the question line.
 */
package com.belvalin.dialog.tip;

import android.content.Context;

import com.belvalin.lite.R;

public class TitledTipDialog extends TipDialog{
    public TitledTipDialog(Context context) {
        super(context);
    }

    @Override
    protected int getTitleResId() {
        return R.string.cb;
    }
}
