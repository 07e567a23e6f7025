/*
 * Holds the title and check icon of one report row; showChecked and showUnchecked switch between
 * the same two drawables that NewsReportActivity uses for its extra rows.
 */
package com.belvalin.mvp.ui.report.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.ui.holder.text.BaseViewHolder;

public class ReportViewHolder extends BaseViewHolder {
    public TextView titleView;
    public ImageView checkView;

    public ReportViewHolder(View root) {
        super(root);
        titleView = (TextView) root.findViewById(R.id.j5);
        checkView = (ImageView) root.findViewById(R.id.j4);
    }

    public void showChecked() {
        checkView.setImageResource(R.drawable.id);
    }

    public void showUnchecked() {
        checkView.setImageResource(R.drawable.jr);
    }
}
