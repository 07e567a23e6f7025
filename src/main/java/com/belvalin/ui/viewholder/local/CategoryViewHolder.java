/*
 * A news-list row with a title and two buttons. The choose button opens ChooseCateActivity with
 * "from_list" set to true. Row clicks routed through handleClick only write a log line and never
 * reach a listener.
 */
package com.belvalin.ui.viewholder.local;

import android.content.Intent;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.utils.Logger;
import com.belvalin.widgets.text.NewsTitleView;

public class CategoryViewHolder extends NewsItemHolder {

    public View chooseCateButton;
    public View moreCateButton;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        // titleView is the inherited field, filled from this layout's view rather than declared
        // here.
        titleView = (NewsTitleView) findChildView(R.id.jk);
        chooseCateButton = findChildView(R.id.p9);
        moreCateButton = findChildView(R.id.p_);

        chooseCateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChooseCateActivity.class);
                intent.putExtra("from_list", true);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Overrides the base click handling, so tapping the row logs a marker and never passes the
     * item to the listener.
     */
    @Override
    protected void handleClick(NewsItem data, ClickListener listener) {
        Logger.logError("", "### click cate");
    }
}
