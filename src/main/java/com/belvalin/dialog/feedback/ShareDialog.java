/*
 * On confirm, builds a plain-text send intent whose text is a string resource followed by a fixed
 * link, and hands it to the share2 ShareDialog to show. Picking any target there tells the
 * presenter to stop showing this share prompt.
 */
package com.belvalin.dialog.feedback;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;

public class ShareDialog extends ConfirmDialog{
    private ShareRatingPresenter presenter;

    public ShareDialog(Context context) {
        super(context, R.layout.ay);
        presenter = new ShareRatingPresenter();
        presenter.attach(context, null);
    }

    @Override
    protected void onConfirm() { // show share dialog
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_TITLE, "DailyPaper");
        intent.putExtra(Intent.EXTRA_SUBJECT, "DailyPaper");
        intent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.gu)
                + "http://www.dailypaper.example/app");

        // Fully qualified because it has the same simple name as this class; ConfirmDialog
        // dismisses this dialog right after, leaving the second one shown.
        com.belvalin.dialog.share2.ShareDialog shareDialog = new com.belvalin.dialog.share2.ShareDialog(getContext());
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                presenter.neverShareDialogShow();//点击至少1个图标后，取消分享弹窗
            }
        });
        shareDialog.setShareIntent(intent);
        shareDialog.show();
    }
}
