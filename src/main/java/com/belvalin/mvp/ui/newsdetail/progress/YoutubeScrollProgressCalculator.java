/*
 * Progress calculator for video details. It records the scroll distance past the article area for
 * page indexing and requires only a header view. getPercent returns the header's playback percent
 * instead of a scroll ratio.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import com.belvalin.mvp.ui.newsdetail.headers.YoutubeHeader;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.ScrollBarListView;

public class YoutubeScrollProgressCalculator extends ScrollProgressCalculator{

    @Override
    protected float normalizePercent(float percent) {

        // The header passed to setHeaderView must be a YoutubeHeader, or this cast throws.
        YoutubeHeader header = (YoutubeHeader) headerView;
        return header.getPlayPercent();

    }

    @Override
    public float computePercent(ScrollBarListView listView) {
        // The value returned here is always 1; the reported progress comes from normalizePercent.
        float percent = 1;

        if (listView != null && !isHeaderMissing()) {
            int distance = DeviceUtils.getScreenHeight(listView.getContext())
                    + Math.abs(listView.getChildAt(0).getTop());
            scrollDistance = distance;

            // 更新阅读百分比
            scrollDistance -= headerView.getArticleAreaHeight();
            currentPercent = 1;
            maxPercent = 1f;
            percent = maxPercent;
        }

        return percent;
    }

    @Override
    protected boolean isHeaderMissing() {
        return headerView == null;
    }

}
