/*
 * Holds the balance rules shared by the dialog and its caller, and sends the user's choice through
 * PromotionApi. Static helpers read numbers out of nested JSON, compare the two balances, and test
 * the device balance against thresholds. submit shows a progress dialog, calls syncUserPrefs with
 * "fb" or "device", and on the callback reports success or failure to the attached view.
 */
package com.belvalin.dialog.promotions;

import android.app.ProgressDialog;

import com.belvalin.listener.CardListener;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.network.ApiError;
import com.belvalin.api.PromotionApi;

import org.json.JSONObject;

public class PromBalancePresenter extends BasePresenter<PromBalanceView> {
    ProgressDialog progressDialog;
    PromotionApi balanceRequest = new PromotionApi();

    // Compares total balances, counting 250 coins as one unit of revenue.
    public static boolean isFbAccountRichMore(float fbRevenue, float fbCoinCount, float deviceRevenue, float deviceCoinCount) {
        float fbMoney = fbRevenue + (((float) fbCoinCount) / 250);
        float deviceMoney = deviceRevenue + (((float) deviceCoinCount) / 250);
        // True on exact equality or when the "fb" total leads by at least 0.001; a smaller lead
        // counts as false, for example 1.0005 against 1.0.
        return fbMoney == deviceMoney || fbMoney - deviceMoney >= 0.001f;
    }

    public static float optValue(JSONObject json, String countryType, String countType) {
        JSONObject typeJson = json.optJSONObject(countryType);
        // A missing section, a missing key or a non-numeric value all give 0.
        return typeJson != null ? (float) typeJson.optDouble(countType, 0.0d) : 0.0f;
    }

    public static boolean shouldShowAccountDialog(JSONObject response) {
        boolean z = false;
        if (response != null) {
            float revenue = optValue(response, "device", "revenue");
            // Coins are truncated to int, so 0.7 coins counts as 0.
            int coins = (int) optValue(response, "device", "coins");
            // Needs device revenue above 50 or any whole coins: revenue 30 with 0 coins gives
            // false, while revenue 60 or 10 coins gives true; a null response gives false.
            if (!(revenue == 0.0f && coins == 0)) {
                if (revenue > 50.0f || coins != 0) {
                    z = true;
                }
            }
        }
        return z;
    }

    @Override
    public void detach() {
        // Closes a progress dialog left open by a pending submit before detaching.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.detach();
    }

    public void submit(boolean useFbAccount) {
        // Does nothing when no view is attached.
        if (isAttached()) {
            // Any earlier progress dialog is closed first, so repeated taps do not stack them.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getContext());
            progressDialog.show();
            this.balanceRequest.syncUserPrefs(useFbAccount ? "fb" : "device", new CardListener<Boolean>() {
                @Override
                public void handle(ApiError error, Boolean paramT) {
                    // The progress dialog is dismissed before the view check, so it closes even if
                    // the view has gone.
                    PromBalancePresenter.this.progressDialog.dismiss();
                    if (PromBalancePresenter.this.getView() != null) {
                        // Only a non-null true counts as success; false or null goes to
                        // onSubmitFailure.
                        if (paramT != null && paramT.booleanValue()) {
                            ((PromBalanceView) PromBalancePresenter.this.getView()).onSubmitSuccess();
                        } else {
                            ((PromBalanceView) PromBalancePresenter.this.getView()).onSubmitFailure();
                        }
                    }
                }
            });
        }
    }
}
