/*
 * Binds as its parent, then resizes the main image to the screen width, and skips title and
 * subtitle line balancing.
 */
package com.belvalin.ad.holder;

import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;

public class FullWidthAppInstallHolder extends AppInstallAdHolder {

    public FullWidthAppInstallHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        adjustImageSize();
    }

    @Override
    protected void balanceLines(TextView title, TextView subTitle) {
    }
}
