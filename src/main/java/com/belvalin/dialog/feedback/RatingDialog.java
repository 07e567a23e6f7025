/*
 * Asks for a star rating that starts at five. Confirming with a whole five opens the app market
 * and tells the presenter not to show the rating prompt again. Any lower rating is passed to the
 * optional confirm listener, and every confirm logs the rating.
 */
package com.belvalin.dialog.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.utils.market.MarketLauncher;

import java.util.HashMap;
import java.util.Map;

public class RatingDialog extends ConfirmDialog {
    private ShareRatingPresenter presenter;
    private RatingBar ratingBar;
    private View.OnClickListener confirmListener;

    public RatingDialog(Context context) {
        super(context, R.layout.aw);
        // Runs after the super constructor has set the layout and confirmView; setRating(5)
        // happens before the change listener is attached, so it does not touch the confirm button.
        initRatingBar();

        presenter = new ShareRatingPresenter();
        presenter.attach(context, null);
    }

    private void initRatingBar() {
        ratingBar = (RatingBar) findViewById(R.id.hj);
        ratingBar.setRating(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                confirmView.setEnabled(v > 0);
            }
        });
    }

    @Override
    protected void onConfirm() {
        // The rating is truncated before the comparison: 4.5 becomes 4.0 and takes the lower
        // branch, and only 5.0 opens the market.
        float rating = (int) ratingBar.getRating();
        if (rating == 5) { // 如果打分5星，跳转到应用市场
            MarketLauncher.openMarket(getContext(), "");
            presenter.neverRatingDialogShow();
        } else {
            if (confirmListener != null) {
                confirmListener.onClick(confirmView);
            }
        }

        Map<String, String> map = new HashMap();
        // The logged value is the float form, so a rating of 4 is recorded as "4.0".
        map.put("rating", String.valueOf(rating));
        FlurryAgent.logEvent("click_rating_ok", map);
        Bundle bundle = new Bundle();
        bundle.putFloat("rating", rating);
        AnalyticsEvents.logEventOnly("prom_rating_value");
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void show() {
        super.show();
        FlurryAgent.logEvent("show_rating_dialog");
    }
}
