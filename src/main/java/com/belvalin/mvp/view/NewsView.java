/*
 * Refresh view that also reports when news has finished loading.
 */
package com.belvalin.mvp.view;

public interface NewsView extends RefreshView {
    void onNewsLoaded();
}
