/*
 * Turns the detail list's scroll position into a reading progress for the article body and into a
 * page index below it. computePercent stores the scroll distance and the highest ratio seen, and
 * computePageIndex reuses that stored distance, so it depends on an earlier computePercent call.
 * getPercent reports the larger of the peak and current ratios, with a fallback for values that
 * are negative, NaN or near zero. Subclasses change how the percent is computed, how it is
 * normalized and which header parts are required.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import com.facebook.FacebookSdk;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FloatUtils;
import com.belvalin.widgets.ScrollBarListView;

public class ScrollProgressCalculator {
    /**
     * Boxed so the NaN and infinity checks can use Float methods.
     */
    protected Float maxPercent = 0f;

    protected float currentPercent = 0f;
    protected float scrollDistance;

    protected DetailHeaderView headerView;
    protected int headerOffset = 0;

    public float computePercent(ScrollBarListView listView) {
        float percent = 0;

        if (listView != null && !isHeaderMissing()) {
            // Distance = screen height plus how far the first row has scrolled above the top.
            int distance = DeviceUtils.getScreenHeight(listView.getContext())
                    + Math.abs(listView.getChildAt(0).getTop());
            scrollDistance = distance;

            // 更新阅读百分比
            scrollDistance -= headerView.getTitleAndMediaHeight() + headerView.getTopAdLayoutHeight();
            // Example: screen 1920, first row top -500, so 2420. Title, media and ad heights total
            // 420, leaving 2000. A web view 4000 high gives 0.5.
            currentPercent = 1f * scrollDistance / headerView.getDetailQuickView().getWebViewHeight();

            maxPercent = Math.max(currentPercent, maxPercent);
            // If the web view height is 0, the ratio can be infinite or NaN. The peak is then
            // reset to the current value rather than kept.
            if(maxPercent.isNaN() || maxPercent.isInfinite()) {
                maxPercent = currentPercent;
            }
            percent = maxPercent;
        }

        return percent;
    }

    public int computePageIndex() {

        int index = -1;
        if (!isHeaderMissing()) {
            try {
                int areaHeight = headerView.getArticleAreaHeight();

                // The float distance from the last computePercent is truncated to int.
                index = calcPageIndex((int)scrollDistance, areaHeight, headerOffset);
            } catch (Exception e){
                // do nothing
            }
        }

        return index;
    }

    public static int calcPageIndex(int scrollDistance, int areaHeight, int headerOffset) {
        // Example: distance 1300, area 1000, offset 100 gives (1300-1000)/100 = 3. A distance not
        // past the area or a non-positive offset gives -1.
        if(scrollDistance >= 0 && areaHeight > 0 && scrollDistance > areaHeight) {
            if(headerOffset > 0) {
                return (scrollDistance - areaHeight) /  headerOffset;
            }
        }
        return -1;
    }

    public float getPercent() {
        return normalizePercent(Math.max(maxPercent, currentPercent));
    }

    protected boolean isHeaderMissing() {
        return headerView == null || headerView.getDetailQuickView() == null;
    }

    protected float normalizePercent(float percent) {
        // Negative or NaN counts as fully read.
        if (percent < 0 || Float.isNaN(percent)) {
            percent = 1;
        } else {
            // A near-zero value is replaced by the share of the web view that fits on the first
            // screen.
            if (FloatUtils.isNearZero(percent)) {
                percent = calcWebPercent();
            }
        }

        return percent;
    }

    private float calcWebPercent() {
        float percent = 0;
        if (headerView != null) {
            QuickView webView = headerView.getDetailQuickView();
            if (webView != null && webView != null) {
                // Visible height = screen minus status bar minus the title and media block.
                float height = (DeviceUtils.getScreenHeight(FacebookSdk.getApplicationContext())
                        - DeviceUtils.getStatusBarHeight()
                        - headerView.getTitleAndMediaHeight());
                percent = (1f * height) / webView.getWebViewHeight();
            }
        }

        return percent;
    }

    public void setHeaderView(DetailHeaderView detailHeaderView) {
        this.headerView = detailHeaderView;
        // Computed only once, on the first non-null header: 20dp in pixels plus the R.dimen.ac
        // margin.
        if(headerOffset ==0 && headerView!=null) {
            int margin = headerView.getContext().getResources().getDimensionPixelSize(R.dimen.ac);
            headerOffset = DeviceUtils.dpToPx(headerView.getContext(), 20) + margin;
        }
    }
}
