package com.belvalin.mvp.ui.main.newslist.presenter2;

import com.belvalin.listener.ActionListener;

public interface NewsListPresenterContract {
    /**
     * Loads news of the given category and reports the result to the listener.
     */
    void loadNews(long time, String apiCategory,ActionListener listener);



    /**
     * Passes the loading mode on to the loader.
     */
    void setLoading(boolean loading);
}
