/*
 * A text-only news row with a title and a summary, whose row clicks go straight to the supplied
 * listener. For Malayalam it rebuilds the layout params of both text views in code, centring them
 * and stacking the summary below the title.
 */
package com.belvalin.ui.viewholder.local;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;

public class ContentViewHolder extends NewsItemHolder {

    public TextView summaryText;
    public TextView titleView2;
    public RelativeLayout contentContainer;

    public  ContentViewHolder(View itemView) {
        super(itemView);

        summaryText = (TextView) findChildView(R.id.pp);
        titleView2 = (TextView) findChildView(R.id.jk);
        contentContainer = (RelativeLayout) findChildView(R.id.po);

        // Only the Malayalam check triggers the rewrite; other languages keep the params from the
        // XML layout.
        if(LanguageManager.getInstance().isMalayalam(getContext())) {
            // New params replace the inflated ones entirely, dropping any rules from the layout
            // file, so BELOW R.id.jk is added again to keep the summary under the title.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.BELOW,R.id.jk);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            summaryText.setLayoutParams(params1);
            summaryText.setGravity(Gravity.CENTER);
            // The negative top padding pulls the summary up toward the title; it is converted from
            // dp so the offset scales with screen density.
            summaryText.setPadding(0,
                    DeviceUtils.dpToPx(getContext(), -3),
                    0,
                    DeviceUtils.dpToPx(getContext(), 5));

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title gets no vertical rule, so it sits at the top of the RelativeLayout, and
            // the summary's BELOW rule stacks under it.
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.leftMargin = DeviceUtils.dpToPx(getContext(), 5);
            titleView2.setLayoutParams(params2);
            titleView2.setGravity(Gravity.CENTER);
            titleView2.setPadding(0,
                    DeviceUtils.dpToPx(getContext(), 5),
                    0,
                    DeviceUtils.dpToPx(getContext(), 5));
        }
    }

    /**
     * Wraps handleClick in a View listener, so the item and listener captured at bind time are the
     * ones used when the row is tapped.
     */
    @Override
    public void bindClick(final NewsItem data, final ClickListener listener) {
        bindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(data, listener);
            }
        });
    }

    @Override
    protected void handleClick(NewsItem data, ClickListener listener) {
        // A null listener makes the tap a no-op.
        if(listener != null) {
            listener.onClick(data);
        }
    }
}
