/*
 * Guide dialog that, while shown, lifts an anchor view by 80dp and resets its offset on dismissal.
 * The caller chains setAnchorView and setOkListener before show; the layout and click wiring come
 * in through the base template hooks. Each show, OK tap and cancel tap logs its own promotion
 * event.
 */
package com.belvalin.dialog.promotions;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.mvp.ui.promotion.utils.PromotionAnalytics;
import com.belvalin.utils.DeviceUtils;

public class DetailGuideDialog extends BaseTemplateDialog {
    private View anchorView;
    private View.OnClickListener okListener;

    public DetailGuideDialog(Context context) {
        super(context, R.style.j9);
        // Touches outside do not close the guide; the cancel button or an explicit dismiss does.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void bindListeners() {
        this.findViewById(R.id.ld).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The OK button does not dismiss the dialog; closing after OK is left to the
                // supplied listener, which may be null.
                if (DetailGuideDialog.this.okListener != null) {
                    DetailGuideDialog.this.okListener.onClick(view);
                }
                PromotionAnalytics.logPromEvent("detail_guide_ok");
            }
        });
        this.findViewById(R.id.lc).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                DetailGuideDialog.this.dismiss();
                PromotionAnalytics.logPromEvent("detail_guide_cancel");
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Passes offset 0 for the anchor, undoing the -80dp offset passed in show; it runs after
        // super.dismiss.
        HDImagePresenter.animShareLayout(this.anchorView, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fd;
    }

    @Override
    protected void setupViews() {
    }

    public DetailGuideDialog setAnchorView(final View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public DetailGuideDialog setOkListener(final View.OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        PromotionAnalytics.logPromEvent("detail_guide_show");
        // The animator runs only for a visible anchor, moving it to -80dp over 400 ms; the
        // animShareLayout call below runs regardless, even with a null anchor.
        if (this.anchorView != null && this.anchorView.isShown()) {
            final ObjectAnimator duration = ObjectAnimator.ofFloat(this.anchorView, "translationY", new float[]{-DeviceUtils.dpToPx(this.getContext(), 80.0f)});
            duration.setDuration(400L);
            duration.start();
        }
        HDImagePresenter.animShareLayout(this.anchorView, -DeviceUtils.dpToPx(this.getContext(), 80.0f));
    }
}
