/*
 * Shows the media cooperation statement and two buttons that each open PartnershipActivity,
 * passing 0 or 1 as "type_cooperation". Once the views are ready, it sets the title, binds the
 * buttons, finds the statement view, then creates a CooperationPresenter, attaches it and asks it
 * to load the statement. The presenter answers through showLoading and showStatement, and the
 * presenter is detached in onDestroy.
 */
package com.belvalin.mvp.ui.cooperation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.cooperation.view.StatementView;
import com.belvalin.mvp.ui.cooperation.presenter.CooperationPresenter;

public class MediaCooperationActivity extends BaseActionBarActivity implements StatementView {

    private TextView statementText;
    private ProgressDialog progressDialog;
    private CooperationPresenter presenter;

    private void setTitleText() {
        ((TextView) findViewByIdAndCast(R.id.to)).setText(R.string.e8);
    }

    private void bindClickListeners() {
        // PartnershipActivity reads this extra: 0 selects the media cooperation texts and
        // submission.
        findViewById(R.id.ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaCooperationActivity.this, PartnershipActivity.class);
                intent.putExtra("type_cooperation", 0);
                startActivity(intent);
            }
        });
        // Extra 1 selects the other title and subtitle and the issue submission in
        // PartnershipActivity.
        findViewById(R.id.ey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaCooperationActivity.this, PartnershipActivity.class);
                intent.putExtra("type_cooperation", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showLoading() {
        // A new dialog is made on each call, and it cannot be cancelled, so it stays up until
        // showStatement dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dw));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showStatement(String statement) {
        // showStatement can arrive with no dialog at all, for example when the cache already held
        // text, so a missing or hidden dialog is skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An empty or null statement leaves the current text alone, so a cached statement stays if
        // the network reply is empty.
        if (!TextUtils.isEmpty(statement)) {
            statementText.setText(Html.fromHtml(statement));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab;
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        setTitleText();
        bindClickListeners();
        // statementText is set before loadStatement, so results coming back through showStatement
        // find it assigned.
        statementText = findViewByIdAndCast(R.id.ew);
        presenter = new CooperationPresenter();
        presenter.attach(this, this);
        presenter.loadStatement();
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
