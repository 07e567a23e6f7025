/*
 * Records when a category was last refreshed for the current language and reads that time back,
 * both through the CateRefreshTable store.
 */
package com.belvalin.mvp.base;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.CateRefresh;
import com.belvalin.data.dao.CateRefreshTable;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.LanguageManager;
import com.simple.database.task.DatabaseProxy;
import com.simple.database.listener.ResultCallback;

import java.util.List;

public class CateRefreshPresenter extends BaseDbPresenter {

    public CateRefreshPresenter() {
        database = DatabaseProxy.create(CateRefreshTable.class);
    }

    /**
     * Stores cate together with the current language id and the current time in milliseconds.
     */
    public void saveRefresh(String cate) {
        CateRefresh item = new CateRefresh();
        item.cateName = cate;
        item.lang = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        item.refreshTime = System.currentTimeMillis();
        database.save(item);
    }

    /**
     * Reports the refreshTime of the first row that matches the current language and cate; no
     * order is requested. Reports -1 when no row matches. The language is read at call time, so
     * after a language change earlier records no longer match.
     */
    public void loadLastRefresh(String cate, final ResultCallback callback) {
        String lang = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        database.query("lang = ? and cate_name = ?", new String[]{lang, cate}, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleList((List) result);
            }

            public void handleList(List data) {
                long refreshTime = -1;
                if (CollectionUtils.isNotEmpty(data)) {
                    CateRefresh item = (CateRefresh) data.get(0);
                    refreshTime = item.refreshTime;
                }

                if (null != callback) {
                    callback.onResult(refreshTime);
                }
            }
        });
    }

}
