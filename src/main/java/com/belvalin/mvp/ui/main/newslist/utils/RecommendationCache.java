/*
 * Holds the latest non-empty list of items loaded from the "rec" channel in one static list.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.data.callback.NewsRecordView;
import com.belvalin.mvp.base.NewsPresenter2;
import com.belvalin.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class RecommendationCache {
    private static final List recommendations = new ArrayList();


    public static void loadRecommendations(){
        // The list is replaced only when the callback delivers a non-empty result; a null or empty
        // result leaves the earlier contents in place.
        NewsPresenter2.newInstance().loadChannel("rec", new NewsRecordView() {
            @Override
            public void onResult(Object result) {
                updateRecommendations((List) result);
            }

            public void updateRecommendations(List result) {
                if(CollectionUtils.isNotEmpty(result)){
                    recommendations.clear();
                    recommendations.addAll(result);
                }
            }
        });
    }

    /**
     * Returns the stored list itself, so a later load changes what earlier callers hold.
     */
    public static List getRecommendations() {
        return recommendations;
    }
}
