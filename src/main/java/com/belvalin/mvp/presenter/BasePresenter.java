/*
 * Shared base for the app's MVP presenters. On attach it builds a ToastHelper on the application
 * context, and each show method goes through that helper, doing nothing while none is set. Network
 * state comes from the app-wide NetworkChangeMonitor. detach releases the presenter from
 * ActivityRegistry before the parent detach runs.
 */
package com.belvalin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.channel.ActivityRegistry;
import com.belvalin.network.ApiError;
import com.belvalin.sync.NetworkChangeMonitor;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.mvp.MvpPresenter;
import com.simple.mvp.MvpView;

public abstract class BasePresenter<V extends MvpView> extends MvpPresenter<V> {

    protected NetworkChangeMonitor networkManager = BelvaLinApp.getInstance().getPushManager();
    protected ToastHelper toast;

    public boolean hasNetwork() {
        return networkManager.isOnline();
    }

    public void setToastImpl(ToastHelper toast) {
        this.toast = toast;
    }

    protected void showToastMessage(String message) {
        if (toast != null) {
            toast.showToastMessage(message);
        }
    }

    /**
     * Null-safe unboxing: null counts as false.
     */
    protected boolean isTrue(Boolean attrs) {
        return attrs != null && attrs;
    }

    protected void showToast(int string) {
        if (toast != null) {
            toast.showToast(string);
        }
    }

    protected void showAlert(int string) {
        if (toast != null) {
            toast.showAlert(string);
        }
    }

    /**
     * Shows the server message unless the error is null, its code is 403 or 20005, or its message
     * is empty.
     */
    protected void showError(ApiError error) {
        if (error != null && error.code != 403 && error.code != 20005) {
            if (!TextUtils.isEmpty(error.message)) {
                showToastMessage(error.message);
            }
        }
    }

    @Override
    public void detach() {
        ActivityRegistry.release(this);
        super.detach();
    }

    @Override
    public void attach(Context context, V view) {
        super.attach(context, view);
        // Uses the application context, so the helper does not hold the activity that was passed
        // in.
        setToastImpl(new ToastHelper(context.getApplicationContext()));
    }

    /**
     * Int arguments are string resource ids. showAlert shows a long toast and the other two a
     * short one; a null context makes each a no-op.
     */
    public static class ToastHelper {

        Context context;

        public ToastHelper(Context context) {
            this.context = context;
        }

        protected void showToast(int id) {
            if (context != null) {
                ToastUtils.showShortToast(context, id);
            }
        }

        protected void showToastMessage(String message) {
            if (context != null) {
                ToastUtils.showShortToast(context, message);
            }
        }

        protected void showAlert(int id) {
            if (context != null) {
                ToastUtils.showLongToast(context, id);
            }
        }
    }

}
