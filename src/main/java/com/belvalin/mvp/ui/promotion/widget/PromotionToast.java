/*
 * Shows a long, centered toast with a custom layout holding a message, an optional label and a
 * points line formed by the prefix and the number, for example "+" and 20 give "+20".
 */
package com.belvalin.mvp.ui.promotion.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.lite.R;

public class PromotionToast {

    /**
     * The label is empty here, so the label view is hidden and only the message and the "+" points
     * line show.
     */
    public static void showResToast(Context ctx, int resId, int points) {
        showToast(ctx, "", "+", ctx.getString(resId), points);
    }

    public static void showToast(Context ctx, String label, String prefix, String msg, int points) {
        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        View v = LayoutInflater.from(ctx).inflate(R.layout.fh, null);
        ((TextView) v.findViewById(R.id.sd)).setText(msg);

        TextView labelTv = (TextView) v.findViewById(R.id.ha);
        labelTv.setText(label);
        // An empty or null label hides the view completely instead of leaving a blank space.
        if (!TextUtils.isEmpty(label)) {
            labelTv.setVisibility(View.VISIBLE);
        } else {
            labelTv.setVisibility(View.GONE);
        }

        ((TextView) v.findViewById(R.id.sb)).setText(prefix + points);

        toast.setView(v);
        toast.show();
    }
}
