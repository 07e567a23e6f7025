/*
 * Base for ad rows in the news list: the constructor looks up the call-to-action and subtitle
 * views, and subclasses call the bind helpers to fill the title, subtitle, cover and label from ad
 * fields.
 */
package com.belvalin.ad.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.ui.newslist.holder.NewsItemHolder;
import com.belvalin.utils.DeviceUtils;

public abstract class CommonAdHolder extends NewsItemHolder {

    protected TextView callToAction;
    protected TextView subtitle;

    private LinearLayout.LayoutParams imageLayoutParams;

    public CommonAdHolder(View itemView) {
        super(itemView);
        itemView.setVisibility(View.VISIBLE);
        callToAction = (TextView) findChildView(R.id.mo);
        subtitle = (TextView) findChildView(R.id.p0);
    }


    /**
     * Overridden as a no-op, so the ClickListener passed in is never attached to ad rows.
     */
    @Override
    public void bindClick(NewsItem item, ClickListener listener) {

    }

    protected void bindCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadImage(url, mainImage);
        }
    }

    protected void bindTexts(String placement, String adTitle) {
        // Only non-empty strings are trimmed; null or empty text reaches setText unchanged.
        placement = TextUtils.isEmpty(placement) ? placement : placement.trim();
        titleView.setText(placement);

        adTitle = TextUtils.isEmpty(adTitle) ? adTitle : adTitle.trim();
        if (subtitle != null) {
            subtitle.setText(adTitle);
        }
        // The full-width ad holders override this with a no-op.
        balanceLines(titleView, subtitle);
    }

    protected void bindTag(String callToActionText) {
        if (callToAction != null) {
            // Labels of fewer than two characters are hidden; INVISIBLE keeps the button's space
            // so the row layout does not shift.
            if (!TextUtils.isEmpty(callToActionText) && callToActionText.length() >= 2) {
                callToAction.setVisibility(View.VISIBLE);
                callToAction.setText(callToActionText);
            } else {
                callToAction.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void adjustImageSize() {
        int margin = DeviceUtils.dpToPx(getContext(), 30.0F);
        int width = getContext().getResources().getDisplayMetrics().widthPixels - margin;
        imageLayoutParams = (LinearLayout.LayoutParams) mainImage.getLayoutParams();
        imageLayoutParams.width = width;
        // Height keeps a 1200:627 ratio to the width: a 1050 px width gives 1050 * 627 / 1200 =
        // 548 px after integer division.
        imageLayoutParams.height = width * 627 / 1200;
        mainImage.setLayoutParams(imageLayoutParams);
    }

}
