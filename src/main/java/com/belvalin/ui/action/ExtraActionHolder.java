/*
 * Extends the shared card action binding with a report button, a menu button and a title view.
 * After the parent has bound the card, favorite-list cards hide the report button and may pin the
 * menu button or the comment count to the right edge. On other cards the report button opens an
 * ArticleActionDialog for the bound item and position.
 */
package com.belvalin.ui.action;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.dialog.share.ArticleActionDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailListView;

public class ExtraActionHolder extends NewsActionHolder implements NewsDetailListView {
    private ImageButton reportButton;
    private ImageButton menuButton;
    private TextView titleView;

    /**
     * The parent constructor has already attached the presenter and found the shared buttons
     * before these three views are looked up. Any of them may be null if the layout lacks it.
     */
    public ExtraActionHolder(View view) {
        super(view);
        reportButton = (ImageButton) view.findViewById(R.id.pb);
        menuButton = (ImageButton) view.findViewById(R.id.pc);
        titleView = (TextView) view.findViewById(R.id.pg);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        if (titleView != null)
            titleView.setText(newsItem.imageUrl);
        // Every layout change below runs only when this layout has a report button.
        if (reportButton != null) {
            if (favoriteList) {
                reportButton.setVisibility(View.GONE);
                if (menuButton != null && newsItem.isTopic()) {
                    // The cast assumes the menu button sits in a RelativeLayout. The rule is never
                    // removed, so the right alignment stays on this view for all later bindings.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuButton.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    menuButton.setLayoutParams(lp);
                }
                if (commentCountView != null && newsItem.type == 15) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentCountView.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    commentCountView.setLayoutParams(lp);
                }
            } else {
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ArticleActionDialog(context, newsItem, position).show();
                    }
                });
            }
        }
    }
}
