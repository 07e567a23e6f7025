/*
 * Base fragment whose final onCreateView inflates the subclass layout without attaching it to the
 * container, wraps it in a ViewFinder, then calls initViews and initData in that order. It
 * releases itself from ActivityRegistry when its view is destroyed, and hands itself to
 * LeakCanaryHelper after onDestroy.
 */
package com.belvalin.mvp.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.mvp.ui.channel.ActivityRegistry;
import com.belvalin.utils.helper.ViewFinder;
import com.belvalin.utils.leak.LeakCanaryHelper;

public abstract class BaseFragment extends Fragment {

    protected ViewGroup rootView;

    ViewFinder viewFinder;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Works only after onCreateView has created viewFinder.
     */
    protected View findView(int id) {
        return (View) viewFinder.findView(id);
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * False when no activity is attached.
     */
    public boolean isActivityFinishing() {
        return getActivity() != null && getActivity().isFinishing();
    }

    protected void initData() {
    }

    /**
     * Returns the hosting activity, so the result is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflateView(inflater, container);
        viewFinder = new ViewFinder(rootView);
        initViews();
        initData();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LeakCanaryHelper.watchObject(this);
    }

    @Override
    public void onDestroyView() {
        ActivityRegistry.release(this);
        super.onDestroyView();
    }
}
