/*
 * Progress calculator for detail pages whose header has no separate web view. It requires only a
 * header view and still records the scroll distance past the article area for page indexing. It
 * always reports a percent of 1, both when computing and when normalizing.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import com.belvalin.utils.DeviceUtils;
import com.belvalin.widgets.ScrollBarListView;

public class WebScrollProgressCalculator extends ScrollProgressCalculator{

    @Override
    protected float normalizePercent(float percent) {
        return 1;
    }

    @Override
    public float computePercent(ScrollBarListView listView) {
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
