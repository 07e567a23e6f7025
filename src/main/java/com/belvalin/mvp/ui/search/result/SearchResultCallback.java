/*
 * Callback view that receives search results, either as a list or as a page with display flags.
 */
package com.belvalin.mvp.ui.search.result;

import com.simple.mvp.MvpView;

import java.util.List;

public interface SearchResultCallback extends MvpView {
    void onResult(List results);
    void onResultPage(List noWifiTipsResult, boolean shade, boolean isHotList);
}
