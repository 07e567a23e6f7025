/*
 * Shows toasts with two custom layouts: style 1 is centered and style 2 fills the width at the
 * bottom. preloadViews inflates one view of each style in advance. obtainView hands out a cached
 * view once and removes it, so later toasts inflate fresh views. showPersistentToast keeps one
 * static Toast and, after the first call, only changes its text.
 */
package com.belvalin.utils.helper;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.lite.R;

/**
 * Toast展示助手类,优先复用预加载的View。
 */
public final class ToastUtils { private static Toast toast;

    /**
     * Keyed by style 1 or 2, it holds at most one ready view per style.
     */
    private static final SparseArray cachedViews = new SparseArray();

    private static Toast createToast(Context context, String text, int gravity, int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        View view = obtainView(context, 2);
        TextView tvToast = (TextView) view.findViewById(R.id.sd);
        tvToast.setText(text);
        toast.setView(view);
        return toast;
    }

    /**
     * 初始化TOAST样式。
     */
    public static void preloadViews(Context context) {
        // Returns early while either cached view remains, so the cache is refilled only after both
        // views have been taken.
        if (cachedViews.size() > 0) {
            return;
        }
        View toast = LayoutInflater.from(context).inflate(R.layout.fy, null);
        cachedViews.put(1, toast);
        toast = LayoutInflater.from(context).inflate(R.layout.fz, null);
        cachedViews.put(2, toast);
    }

    /**
     * 显示短时间Toast。
     */
    public static void showShortToast(Context context, int resId) {
        if (null != context) {
            showShortToast(context, context.getResources().getString(resId));
        }
    }

    /**
     * 显示短时间Toast。
     */
    public static void showShortToast(Context context, String text) {
        if (null != context) {
            showToast(context, text, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示Toast。
     */
    public static void showToast(Context context, String text, int duration) {
        // There is no null check on context here; the overloads that call this method do that
        // check.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = obtainView(context, 1);
        TextView tvToast = (TextView) view.findViewById(R.id.sd);
        tvToast.setText(text);
        toast.setView(view);
        toast.show();
    }

    /**
     * 显示长时间Toast。
     */
    public static void showLongToast(Context context, int resId) {
        if (null != context) {
            showToast(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
        }
    }

    /**
     * 显示长时间Toast。
     */
    public static void showLongToast(Context context, String text) {
        if (null != context) {
            showToast(context, text, Toast.LENGTH_LONG);
        }
    }

    /**
     * Any style other than 2 falls through to layout fy. Removing the cached entry means a view is
     * given to only one toast.
     */
    private static View obtainView(Context context, int style) {
        View view = (View) cachedViews.get(style);
        if (view == null) {
            switch (style) {
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.fz, null);
                    break;
                case 1:
                default:
                    view = LayoutInflater.from(context).inflate(R.layout.fy, null);
            }
        } else {
            cachedViews.remove(style);
        }
        return view;
    }

    /**
     * 在底部显示Toast,复用同一个Toast实例。
     */
    public static void showPersistentToast(Context context, String text) {
        // The first call's context and gravity are kept for every later call.
        if (null == toast) {
            toast = createToast(context, text, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        } else {
            // Later calls set text on the toast's root view, cast to TextView, rather than on the
            // R.id.sd child that was used at creation.
            TextView view = (TextView) toast.getView();
            view.setText(text);
        }
        toast.show();
    }

   
}
