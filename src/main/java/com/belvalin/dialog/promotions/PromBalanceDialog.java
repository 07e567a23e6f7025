/*
 * Lets the user pick which of two balances, the "fb" section or the "device" section of the reward
 * JSON, a reward should use, and submits that choice through PromBalancePresenter. The constructor
 * builds the views from the JSON, preselects the larger balance, and attaches the presenter with
 * this dialog as its view. The presenter reports back through onSubmitSuccess, which records the
 * reward, posts an ActionMessage and closes, or through onSubmitFailure, which shows a toast and
 * keeps the dialog open. The back key and outside taps do not close it.
 */
package com.belvalin.dialog.promotions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.account.UserSession;
import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.event.ActionMessage;
import com.belvalin.lite.R;
import com.belvalin.utils.helper.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PromBalanceDialog extends TimedDialog implements PromBalanceView {
    private View fbDivider;
    private ImageView fbCheckIcon;
    private TextView fbTitleView;
    private TextView fbDetailView;
    private TextView deviceTitleView;
    private ImageView deviceCheckIcon;
    private TextView accountNameView;
    private JSONObject rewardData;
    private View fbOption;
    private PromBalancePresenter presenter = new PromBalancePresenter();
    /**
     * Becomes true only in onSubmitSuccess, so callers can tell after dismissal whether a submit
     * succeeded.
     */
    private boolean rewarded = false;

    public PromBalanceDialog(Context context, JSONObject rewardData) {
        super(context, R.style.jk);
        this.rewardData = rewardData;
        initViews();
        this.setCanceledOnTouchOutside(false);
        this.presenter.attach(context, this);
    }

    /**
     * The selected flag on deviceCheckIcon is the single record of the choice and is true when the
     * "fb" option is chosen; the two icons swap drawables id and jr to show it.
     */
    private void setFbSelected(boolean selected) {
        if (selected) {
            this.deviceCheckIcon.setImageResource(R.drawable.id);
            this.deviceCheckIcon.setSelected(true);
            this.fbCheckIcon.setImageResource(R.drawable.jr);
        } else {
            this.deviceCheckIcon.setImageResource(R.drawable.jr);
            this.deviceCheckIcon.setSelected(false);
            this.fbCheckIcon.setImageResource(R.drawable.id);
        }
    }

    private void initViews() {
        this.setContentView(R.layout.fg);
        this.fbTitleView = (TextView) this.findViewById(R.id.s9);
        this.deviceTitleView = (TextView) this.findViewById(R.id.s_);
        this.fbCheckIcon = (ImageView) this.findViewById(R.id.s8);
        this.accountNameView = (TextView) this.findViewById(R.id.s4);
        this.fbDetailView = (TextView) this.findViewById(R.id.s5);
        this.deviceCheckIcon = (ImageView) this.findViewById(R.id.s3);
        this.fbDivider = this.findViewById(R.id.s6);
        this.fbOption = this.findViewById(R.id.s2);
        this.fbOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                PromBalanceDialog.this.setFbSelected(true);
            }
        });
        this.findViewById(R.id.s7).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                PromBalanceDialog.this.setFbSelected(false);
            }
        });
        this.findViewById(R.id.sa).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Passes deviceCheckIcon.isSelected() as useFbAccount, which setFbSelected set to
                // true for the "fb" option.
                PromBalanceDialog.this.presenter.submit(PromBalanceDialog.this.deviceCheckIcon.isSelected());
            }
        });
        this.bindData();
    }

    private void bindData() {
        // Without reward data the texts keep their layout defaults and setFbSelected is never
        // called, so the selected flag stays false and a submit picks "device".
        if (this.rewardData == null) {
            return;
        }
        float revenue = PromBalancePresenter.optValue(this.rewardData, "fb", "revenue");
        final float coins = PromBalancePresenter.optValue(this.rewardData, "fb", "coins");
        final float revenue2 = PromBalancePresenter.optValue(this.rewardData, "device", "revenue");
        final float rex = PromBalancePresenter.optValue(this.rewardData, "device", "coins");
        // A missing "fb" section, or one with both values at 0, hides that option and its divider
        // and forces the device choice.
        if (revenue == 0.0f && coins == 0.0f) {
            fbOption.setVisibility(View.GONE);
            fbDivider.setVisibility(View.GONE);
            setFbSelected(false);
        } else {
            // The account name is read from the current user session only when the "fb" option has
            // a balance to show.
            accountNameView.setText(this.getContext().getString(R.string.cl) + ": " + UserSession.getInstance().getUser().name);
            fbDetailView.setText(R.string.iz);
            fbDetailView.append(": \u20b9" + revenue + "\n");
            fbDetailView.append(this.getContext().getString(R.string.j2) + ": " + coins);
            // Preselects the larger total: fb revenue 1.0 plus 250 coins makes 2.0, which beats
            // device revenue 1.5 with no coins, so "fb" is chosen.
            setFbSelected(PromBalancePresenter.isFbAccountRichMore(revenue, coins, revenue2, rex));
        }
        fbTitleView.setText(R.string.ap);
        // The device option is filled in every case because it is the fallback choice.
        deviceTitleView.setText(R.string.iz);
        deviceTitleView.append(": \u20b9" + revenue2 + "\n");
        deviceTitleView.append(this.getContext().getString(R.string.j2) + ": " + rex);
    }

    @Override
    public void onSubmitSuccess() {
        this.rewarded = true;
        EventBus.getDefault().post(ActionMessage.ofSeventh());
        this.dismiss();
    }

    @Override
    public void onSubmitFailure() {
        ToastUtils.showShortToast(this.getContext(), R.string.ce);
    }

    public boolean isRewarded() {
        return this.rewarded;
    }

    @Override
    public void dismiss() {
        // Detaching first lets the presenter close any progress dialog it still shows.
        this.presenter.detach();
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
    }
}
