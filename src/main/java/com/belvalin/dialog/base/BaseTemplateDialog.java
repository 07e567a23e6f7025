/*
 * Template for dialogs: the layout is set on construction, and each show() first runs setupViews
 * and then bindListeners before the window appears.
 */
package com.belvalin.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog whose views are set up and bound right before it is shown.
 */
public abstract class BaseTemplateDialog extends Dialog {

    public BaseTemplateDialog(Context context, int themId) {
        super(context, themId);
        // This runs inside the constructor before subclass fields exist, so getLayoutResId must
        // return a constant.
        setContentView(getLayoutResId());
    }

    protected abstract int getLayoutResId();

    protected View findView(int viewId) {
        return super.findViewById(viewId);
    }
    protected abstract void setupViews();
    protected abstract void bindListeners();

    @Override
    public void show() {
        setupViews();
        bindListeners();
        super.show();
    }
}
