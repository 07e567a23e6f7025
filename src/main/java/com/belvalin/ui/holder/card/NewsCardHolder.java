/*
 * Holds the views of a news card, each looked up once by id through BaseViewHolder.findChild when
 * the holder is built. It binds no data itself; callers fill the public fields.
 */
package com.belvalin.ui.holder.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.ui.holder.text.BaseViewHolder;
import com.belvalin.widgets.text.TouchConsumeTextView;

public class NewsCardHolder extends BaseViewHolder {
    public TextView commentCountView;
    public RelativeLayout footerLayout;
    public ImageView thumbnail;
    public TextView sourceView;
    public TextView timeView;
    public TouchConsumeTextView summaryView;
    public View divider;
    public View moreView;
    public TextView tagView;

    public NewsCardHolder(View view) {
        super(view);
        thumbnail = (ImageView) findChild(R.id.ik);
        sourceView = (TextView) findChild(R.id.il);
        timeView = (TextView) findChild(R.id.im);
        summaryView = (TouchConsumeTextView) findChild(R.id.ip);
        commentCountView = (TextView) findChild(R.id.in);
        footerLayout = (RelativeLayout) findChild(R.id.io);
        divider = findChild(R.id.iq);

        // Every card starts with its divider hidden, so any code that wants it shown must set it
        // visible.
        divider.setVisibility(View.GONE);
        tagView = (TextView) findChild(R.id.iw);
        moreView = findChild(R.id.ig);
    }


}
